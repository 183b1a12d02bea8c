/*
 * Holds firmware images per sensor type in static byte arrays and reports whether one is loaded
 * for a given type string.
 */
package StaticVariables;

import Tools.Enums.SensorType;

public class Firmwares {
    public static byte[] AIR_FW;
    public static byte[] LUMEN_FW;
    public static byte[] ALCO_FW;
    public static byte[] AIRQUALITY_FW;
    public static byte[] BLE_FW;
    public static byte[] COLOR_FW;

    /**
     * Compares the type against the SensorType constants and the literal "BLE". An unknown type
     * returns false, as does a known type whose array is null. sensorType must not be null,
     * because equals is called on it.
     */
    public static boolean hasFirmware(String sensorType) {
        boolean hasFW = true;
        if(sensorType.equals(SensorType.AIR)) {
            if(AIR_FW == null){
                hasFW = false;
            }
        } else if(sensorType.equals(SensorType.LUMEN)){
            if(LUMEN_FW == null){
                hasFW = false;
            }
        }  else if(sensorType.equals(SensorType.ALCO)){
            if(ALCO_FW == null){
                hasFW = false;
            }
        } else if(sensorType.equals(SensorType.AIRQUALITY)){
            if(AIRQUALITY_FW == null){
                hasFW = false;
            }
        } else if(sensorType.equals(SensorType.COLOR)){
            if(COLOR_FW == null){
                hasFW = false;
            }
        } else if(sensorType.equals("BLE")){
            if(BLE_FW == null){
                hasFW = false;
            }
        }else {
            hasFW = false;
        }
        return hasFW;
    }
}
