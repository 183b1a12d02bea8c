/*
 * Static progress state for a USB firmware update, with clear resetting it between runs.
 */
package StaticVariables;

public class USBFirmwareUpdateStatic {

    public static boolean updating = false;
    public static int lastOffset = 0;
    public static byte[] data;

    public static int progressPercent = 0;
    public static String offsetUI = "";
    public static long lastDatatime = 0;
    public static String log = "";

    /**
     * Resets everything except log, so the log text survives a clear.
     */
    public static void clear() {
        updating = false;
        progressPercent = 0;
        offsetUI = "";
        data = null;
        lastOffset = 0;
        lastDatatime = 0;
    }
}
