/*
 * Checks the current sensor readings against per-sensor alarm limits kept in saved settings and
 * raises a shared alarm flag when a limit is hit. SetNotificationsIfNeeded walks the shared
 * readings list and sends LUMEN and AIR readings to their own checks. Each check reads limit
 * settings whose names are an enum name joined with the sensor serial, then marks the reading with
 * its own alarm flag. It also calls SetNotificationIfNeeded, which raises the shared flag at most
 * once per 30 seconds for each serial. Other sensor types and readings without a type are skipped.
 */
package Helpers;

import Models.SensorReading;
import Models.Settings;

import Resources.SavedSettings;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;

import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;
import Tools.SharedMethods;

import android.text.TextUtils;

public class SensorReadingAlarmHelper {
    public static void SetNotificationsIfNeeded() {
        if (Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0) {
            for (int i = 0; i < Lists.allSensorReadings.size(); i++) {
                if (Lists.allSensorReadings.get(i).Sensor_Type != null) {
                    if (Lists.allSensorReadings.get(i).Sensor_Type.equals(SensorType.LUMEN)) {
                        SetLumenAlarmaNotificationIfNeeded(Lists.allSensorReadings.get(i));
                    } else if (Lists.allSensorReadings.get(i).Sensor_Type.equals(SensorType.AIR)) {
                        SetAirAlarmaNotificationIfNeeded(Lists.allSensorReadings.get(i));
                    }
                }
            }
        }
    }

    /**
     * Limits are tested in a fixed order: temperature max, temperature min, humidity max, humidity
     * min, pressure max, pressure min. The first one reached stops the check, so one reading makes
     * at most one notification call. A null measurement, or a missing or empty setting, skips that
     * limit.
     */
    private static void SetAirAlarmaNotificationIfNeeded(SensorReading reading)
    {
        // TEMP
        if(reading.TempCelsius != null) {
            // The setting name is the limit name followed by the serial, so each sensor has its
            // own limits. The comparison is inclusive, so a max of "30" fires for 30.0 and 31.2
            // but not for 29.9.
            Settings maxTemp = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MaxAirAlarmaTemp + reading.Sensor_Serial);
            if (maxTemp != null && maxTemp.Value.length() > 0) {
                if (reading.TempCelsius >= SharedMethods.ParseDouble(maxTemp.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutAIRAlarma = true;
                    return;
                }
            }
            Settings minTemp = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MinAirAlarmaTemp + reading.Sensor_Serial);
            if (minTemp != null && minTemp.Value.length() > 0) {
                if (reading.TempCelsius <= SharedMethods.ParseDouble(minTemp.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutAIRAlarma = true;
                    return;
                }
            }
        }

        // HUMIDITY
        if(reading.HumidityPercent != null) {
            Settings maxHumidity = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MaxAirAlarmaHumidity + reading.Sensor_Serial);
            if (maxHumidity != null && maxHumidity.Value.length() > 0) {
                if (reading.HumidityPercent >= SharedMethods.ParseDouble(maxHumidity.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutAIRAlarma = true;
                    return;
                }
            }
            Settings minHumidity = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MinAirAlarmaHumidity + reading.Sensor_Serial);
            if (minHumidity != null && minHumidity.Value.length() > 0) {
                if (reading.HumidityPercent <= SharedMethods.ParseDouble(minHumidity.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutAIRAlarma = true;
                    return;
                }
            }
        }

        // PRESSURE
        if(reading.PressureMillibar != null) {
            Settings maxPressure = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MaxAirAlarmaPressure + reading.Sensor_Serial);
            if (maxPressure != null && maxPressure.Value.length() > 0) {
                if (reading.PressureMillibar >= SharedMethods.ParseDouble(maxPressure.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutAIRAlarma = true;
                    return;
                }
            }
            Settings minPressure = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MinAirAlarmaPressure + reading.Sensor_Serial);
            if (minPressure != null && minPressure.Value.length() > 0) {
                if (reading.PressureMillibar <= SharedMethods.ParseDouble(minPressure.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutAIRAlarma = true;
                    return;
                }
            }
        }

        // Reached only when no limit fired, which clears any flag set on this reading object by an
        // earlier check.
        reading.NeedToNotifyAboutAIRAlarma = false;
    }


    /**
     * Applies the same rule as the air check to one illumination value. Max is tested before min,
     * both are inclusive, and a hit returns before the flag is cleared.
     */
    private static void SetLumenAlarmaNotificationIfNeeded(SensorReading reading) {
        if(reading.IlluminationLumen != null) {
            Settings maxLux = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MaxLumenAlarmaLux + reading.Sensor_Serial);
            if (maxLux != null && maxLux.Value.length() > 0) {
                if (reading.IlluminationLumen >= SharedMethods.ParseDouble(maxLux.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutLUMENAlarma = true;
                    return;
                }
            }
            Settings minLux = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MinLumenAlarmaLux + reading.Sensor_Serial);
            if (minLux != null && minLux.Value.length() > 0) {
                if (reading.IlluminationLumen <= SharedMethods.ParseDouble(minLux.Value)) {
                    SetNotificationIfNeeded(reading);
                    reading.NeedToNotifyAboutLUMENAlarma = true;
                    return;
                }
            }
        }
        reading.NeedToNotifyAboutLUMENAlarma = false;
    }

    private static void SetNotificationIfNeeded(SensorReading reading) {
        // The caller still sets the reading's own flag even when this 30-second window holds back
        // the shared flag. For example, an alarm at time T and another at T+20000 ms raise the
        // shared flag once, while one at T+31000 ms raises it again.
        if (System.currentTimeMillis() - reading.LastNotificationTime > 30000) {
            for (int i = 0; i < Lists.allSensorReadings.size(); i++) {
                // Every reading entry with the same serial gets the new time, so duplicates of one
                // sensor in the list share one throttle window.
                if (TextUtils.equals(Lists.allSensorReadings.get(i).Sensor_Serial, reading.Sensor_Serial)) {
                    Lists.allSensorReadings.get(i).LastNotificationTime = System.currentTimeMillis();
                }
            }
            AllStaticVariables.NeedToNotifyAlarma = true;
        }
    }
}
