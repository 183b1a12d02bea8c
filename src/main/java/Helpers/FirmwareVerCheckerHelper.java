/*
 * Looks up the stored firmware version for a sensor type or a datatube type in the saved settings,
 * falling back to "0000" when nothing usable is stored. Each supported type has its own firmware
 * settings entry, and a setting is used only when it exists and holds a non-empty value.
 */
package Helpers;

import Models.Settings;

import Resources.SavedSettings;

import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;

public class FirmwareVerCheckerHelper {
    /**
     * Compares the type against each known sensor type in turn. A match whose setting is missing
     * or empty falls through the remaining checks to the "0000" default, so an unknown type also
     * yields "0000".
     */
    public static String GetSensorFirmwareVersionBySensorType(String sensorType){
        if(sensorType.equals(SensorType.AIR)){
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.Firmwares.FW_AIR);
            if(setting != null && setting.Value.length()>0){
                return setting.Value;
            }
        }
        if(sensorType.equals(SensorType.LUMEN)){
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.Firmwares.FW_LUMEN);
            if(setting != null && setting.Value.length()>0){
                return setting.Value;
            }
        }
        if(sensorType.equals(SensorType.ALCO)){
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.Firmwares.FW_ALCO);
            if(setting != null && setting.Value.length()>0){
                return setting.Value;
            }
        }
        if(sensorType.equals(SensorType.COLOR)){
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.Firmwares.FW_COLOR);
            if(setting != null && setting.Value.length()>0){
                return setting.Value;
            }
        }
        if(sensorType.equals(SensorType.AIRQUALITY)){
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.Firmwares.FW_AIRQUALITY);
            if(setting != null && setting.Value.length()>0){
                return setting.Value;
            }
        }
        return "0000";
    }

    /**
     * Only "BLE" has a firmware entry; any other datatube type returns "0000".
     */
    public static String GetDatatubeFirmwareVersionByDatatubeType(String datatubeType){
        if(datatubeType.equals("BLE")){
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.Firmwares.FW_BLE);
            if(setting != null && setting.Value.length()>0){
                return setting.Value;
            }
        }
        return "0000";
    }
}
