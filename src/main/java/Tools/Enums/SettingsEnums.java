/*
 * String constants that serve as settings keys and as the allowed values for several of those
 * settings, grouped in nested static classes. SettingsNamesEnum holds the keys. The Choises
 * classes list the values for unit, language, sex, first-connect radius and boolean settings, and
 * Firmwares and SensorCalibrItemsChoises name firmware images and calibration quantities. The
 * fields are public static and not final.
 */
package Tools.Enums;

public class SettingsEnums {

    /**
     * Radius choices are negative numbers written as text, so they must be parsed before any
     * numeric comparison; -100 is the lowest.
     */
    public static class MaxFirstConnectRadiusChoises {
        public static String Minus50 = "-50";
        public static String Minus80 = "-80";
        public static String Minus100 = "-100";
    }

    public static class SettingsNamesEnum
    {
        public static String TempUnit = "TempUnit";
        public static String PressureUnit = "PressureUnit";
        public static String MaxFirstConnectRadius = "MaxFirstConnectRadius";
        public static String TongueTwisterLevel = "TongueTwisterLevel";
        public static String KeepLocalReadings = "KeepLocalReadings";
        /**
         * Unlike most keys, this one and the alarm-limit keys end with a colon, so any code that
         * builds or compares keys from them must keep that character.
         */
        public static String SensorItemCalibration = "Calib:";
        public static String ShowReadingOnMainView = "ShowReadingOnMainView";
        public static String PlaySounds = "PlaySounds";
        public static String LastInternetConnection = "LastInternetConnection";
        public static String Language = "Language";
        public static String MaxLumenAlarmaLux = "MaxLumenAlarmaLux:";
        public static String MinLumenAlarmaLux = "MinLumenAlarmaLux:";
        public static String MaxAirAlarmaTemp = "MaxAirAlarmaTemp:";
        public static String MinAirAlarmaTemp = "MinAirAlarmaTemp:";
        public static String MaxAirAlarmaHumidity = "MaxAirAlarmaHumidity:";
        public static String MinAirAlarmaHumidity = "MinAirAlarmaHumidity:";
        public static String MaxAirAlarmaPressure = "MaxAirAlarmaPressure:";
        public static String MinAirAlarmaPressure = "MinAirAlarmaPressure:";
        public static String PersonAge = "PersonAge";
        public static String PersonLengthCm = "PersonLengthCm";
        /**
         * The key string uses the same spelling as the field name; changing the string makes a
         * different key.
         */
        public static String PersionWeightKg = "PersionWeightKg";
        public static String SetAlcoNotify = "SetAlcoNotify";
        public static String PersonSex = "PersonSex";
    }

    public static class PersonSexChoises
    {
        public static String Male = "Male";
        public static String Female = "Female";
    }

    /**
     * Lower-case true and false strings, the same text that Boolean.toString produces.
     */
    public static class TrueFalseChoises {
        public static String True = "true";
        public static String False = "false";
    }

    public static class TempUnitChoises {
        public static String Celsius = "Celsius";
        public static String Kelvin = "Kelvin";
        public static String Fahrenheit = "Fahrenheit";
    }

    public static class PressureUnitChoises {
        public static String Millibars = "Millibars";
        public static String mmHg = "mmHg";
        public static String Pascals = "Pascals";
    }

    /**
     * Each value is a language name as written text, several with non-ASCII letters, so
     * comparisons must use the exact Unicode strings.
     */
    public static class LanguageChoises
    {
        public static String English = "English";
        public static String Eesti = "Eesti";
        public static String Russian = "Русский";
        public static String Spanish = "Español";
        public static String French = "Français";
        public static String Polish = "Polskie";
        public static String Finnish = "Suomi";
    }

    /**
     * Firmware identifiers; each value equals its field name.
     */
    public static class Firmwares
    {
        public static String FW_BLE = "FW_BLE";
        public static String FW_ALCO = "FW_ALCO";
        public static String FW_AIR = "FW_AIR";
        public static String FW_LUMEN = "FW_LUMEN";

        public static String FW_AIRQUALITY = "FW_AIRQUALITY";
        public static String FW_COLOR = "FW_COLOR";
    }

    /**
     * Calibration quantity names: temperature, humidity, pressure and light level in lux.
     */
    public static class SensorCalibrItemsChoises
    {
        public static String Temp = "Temp";
        public static String Humidity = "Humidity";
        public static String Pressure = "Pressure";
        public static String Lux = "Lux";
    }



}
