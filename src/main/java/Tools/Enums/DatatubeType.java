/*
 * String tags for the three transport kinds: BLE, Wi-Fi and SIM.
 */
package Tools.Enums;

public class DatatubeType {
    public static final String BLE = "BLE";
    public static final String WIFI = "WIFI";
    public static final String SIM = "SIM";
}
