/*
 * Web addresses for information pages, a JSON configuration endpoint, the API base and firmware
 * downloads; most are built by appending a path to the API base.
 */
package Tools.Enums;

public class UrlsList {

    public static final String AboutUrl = "http://vendor.example/";
    public static final String ManualUrl = "http://vendor.example/Help";

    public static final String DectoJsonConfUrl = "https://vendor.example/Api/GetConfJson";
    /**
     * The API base comes from the decto.api.url system property when it is set, and otherwise from
     * a built-in default; it must end with a slash because paths are appended directly.
     */
    public static String DectoAPIUrl = System.getProperty("decto.api.url", "https://api.vendor.example/");
    /**
     * Derived addresses are computed once, when the class loads, so reassigning DectoAPIUrl later
     * leaves them pointing at the old base.
     */
    public static String DectoFilesUrl = DectoAPIUrl + "files/";
    public static String DectoPolicyUrl = "https://vendor.example/policy";
    public static String DectoResellersUrl = "https://vendor.example/StoreLocator";

    public static final String AppBackgroundsUrl = DectoAPIUrl + "firmware/appbackgrounds/";

    public static final String AIR_FW_Url = DectoAPIUrl + "firmware/sensors/air/fw_air.bin";
    public static final String LUMEN_FW_Url = DectoAPIUrl + "firmware/sensors/lumen/fw_lumen.bin";
    public static final String ALCO_FW_Url = DectoAPIUrl + "firmware/sensors/alco/fw_alco.bin";
    public static final String COLOR_FW_Url = DectoAPIUrl + "firmware/sensors/color/fw_color.bin";

    public static final String AIRQUALITY_FW_Url = DectoAPIUrl + "firmware/sensors/airquality/fw_fresh.bin";

    public static final String BLE_FW_Url = DectoAPIUrl + "firmware/datatubes/bt/fw_ble.bin";
    public static final String WIFI_FW_Url = DectoAPIUrl + "firmware/datatubes/wifi/fw_wifi.bin";
    public static final String SIM_FW_Url = DectoAPIUrl + "firmware/datatubes/sim/fw_sim.bin";
}
