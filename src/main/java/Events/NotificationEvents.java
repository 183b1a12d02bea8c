/*
 * Raises alerts from a Context: status-bar notifications, vibration with sounds, and a modal
 * dialog. Notify first calls SensorReadingAlarmHelper, then NotifyAlarmas reads and clears the
 * static fields AllStaticVariables.NeedToNotifyAlarma and NotificationWindowText, so each pending
 * alarm and dialog text is handled once. Sounds are played with DectoStatic.MainContext, not with
 * the context passed to the constructor.
 */
package Events;

import DB.T_ReadingsHandler;

import GarteZo.DectoStatic;

import Helpers.SensorReadingAlarmHelper;

import StaticVariables.AllStaticVariables;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.raldario.app.full.R;
import com.raldario.com.decto.SoundPlayer;

public class NotificationEvents {
    private Context ctx;
    private T_ReadingsHandler ReadingHandler;

    public NotificationEvents(Context Mctx) {
        ctx = Mctx;
        ReadingHandler = new T_ReadingsHandler(ctx);
    }

    /**
     * The helper runs before NotifyAlarmas, so any flags it leaves set are seen in this same call.
     */
    public void Notify() {
        SensorReadingAlarmHelper.SetNotificationsIfNeeded();
        NotifyAlarmas();
    }


    /**
     * Posts the notification under this id, so reusing an id replaces the earlier notification
     * instead of adding another. The message is also kept in
     * AllStaticVariables.NotificationFromWeb and overwrites any earlier value.
     */
    public void NotifyOnNotificationBar(String msg,String title,int id,PendingIntent contentIntent){

        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        AllStaticVariables.NotificationFromWeb = msg;

        // BigTextStyle shows the whole message when the notification is expanded, and
        // setContentText gives the short collapsed line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                ctx).setSmallIcon(R.drawable.decto_logo_icon).setContentTitle(title)
                  .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);


        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(id, mBuilder.build());



        // Vibration and sound are in a try block, so a failure there is only printed, and by then
        // the notification has already been posted.
        try {
            Vibrator vibrator = (Vibrator) ctx
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);

            SoundPlayer.PlaySound(R.raw.sound_pop,DectoStatic.MainContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The flag is cleared before the sound plays, so an exception or a repeat call cannot replay
     * the same alarm.
     */
    private void NotifyAlarmas() {
        if (AllStaticVariables.NeedToNotifyAlarma) {
            AllStaticVariables.NeedToNotifyAlarma = false;
            try {
                Vibrator vibrator = (Vibrator) ctx
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                SoundPlayer.PlaySound(R.raw.notify_sound,DectoStatic.MainContext);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The text is copied and nulled before the dialog shows, so a later call will not show
            // it again. Null or empty text shows no dialog.
            if (AllStaticVariables.NotificationWindowText != null && AllStaticVariables.NotificationWindowText.length()>0) {
                String text = AllStaticVariables.NotificationWindowText;
                AllStaticVariables.NotificationWindowText = null;
                ShowNotificationWindow(text);
            }
        }
    }

    /**
     * The OK button only dismisses the dialog. Any exception from building or showing it, such as
     * one raised for a non-Activity context, is printed and swallowed.
     */
    public void ShowNotificationWindow(String notificationText) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                    .setMessage(notificationText)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create();

            alertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
