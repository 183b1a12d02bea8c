/*
 * Process-wide mutable state shared across the app, such as alarm and notification flags, splash
 * screen status and the USB helper instance.
 */
package StaticVariables;

import Tools.UsbHelper;

public class AllStaticVariables {

    public static boolean NeedToNotifyAlarma = false;
    public static long LastAlcoNotificationMillis = 0;
    public static boolean SplashScreenIsShown = false;
    public static UsbHelper UsbHelper;
    public static String NotificationFromWeb;
    public static String NotificationWindowText;
    public static boolean alarmHasRinged = false;

    public static String UserCodePartnerLogoUrl;
}
