/*
 * Converts sensor readings between three forms: the live reading object, the single string stored
 * in the database, and a JSON array of typed values. GetReadingValueForDb packs a reading into one
 * string, joining multi-value readings with ";". GetReadingsData unpacks such a stored row into
 * {"type","value"} objects chosen by sensor type. GetReadingValueWithUnit formats a live reading
 * for display, taking the user's temperature and pressure units through the shared main context.
 */
package Helpers;

import GarteZo.DectoStatic;

import Models.ReadingDBRow;
import Models.SensorReading;

import Tools.Enums.SensorType;
import Tools.SharedMethods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingConverterHelper {
    /**
     * Dispatches on the row's sensor type; an unmatched type returns the empty array created here.
     */
    public static JSONArray GetReadingsData(ReadingDBRow readingDbRow){
        JSONArray jsonreadings = new JSONArray();
        if (readingDbRow.SensorType.equals(SensorType.AIR)) {
            jsonreadings = GetAIRReadings(readingDbRow);
        } else if (readingDbRow.SensorType.equals(SensorType.LUMEN)) {
            jsonreadings = GetLUMENReadings(readingDbRow);
        } else if (readingDbRow.SensorType.equals(SensorType.ALCO)) {
            jsonreadings = GetALCOReadings(readingDbRow);
        } else if (readingDbRow.SensorType.equals(SensorType.AIRQUALITY)) {
            jsonreadings = GetAIRQUALITYReadings(readingDbRow);
        } else if (readingDbRow.SensorType.equals(SensorType.COLOR)) {
            jsonreadings = GetCOLORReadings(readingDbRow);
        }
        return jsonreadings;
    }

    private static JSONArray GetCOLORReadings(ReadingDBRow readingDbRow){
        JSONArray jsonCOLOR = new JSONArray();
        JSONObject jsonR = new JSONObject();
        JSONObject jsonG = new JSONObject();
        JSONObject jsonB = new JSONObject();
        try {
            // Expects the "R;G;B" layout written by GetReadingValueForDb, so "255;128;0" gives RED
            // 255, GREEN 128 and BLUE 0. Any other part count leaves the array empty.
            String[] values = readingDbRow.ReadingValue.split(";");
            if(values.length == 3) {
                jsonR.put("type", "RED");
                jsonR.put("value", String.valueOf(values[0]));

                jsonG.put("type", "GREEN");
                jsonG.put("value", String.valueOf(values[1]));

                jsonB.put("type", "BLUE");
                jsonB.put("value", String.valueOf(values[2]));

                jsonCOLOR.put(jsonR);
                jsonCOLOR.put(jsonG);
                jsonCOLOR.put(jsonB);
            }
        } catch (JSONException e) {

        }
        return jsonCOLOR;
    }
    /**
     * The stored string is a single value, so it becomes one POLLUTION entry without splitting.
     */
    private static JSONArray GetAIRQUALITYReadings(ReadingDBRow readingDbRow){
        JSONArray jsonAIRQUALITY = new JSONArray();
        JSONObject jsonPollution = new JSONObject();
        try {
            jsonPollution.put("type", "POLLUTION");
            jsonPollution.put("value", String.valueOf(readingDbRow.ReadingValue));
            jsonAIRQUALITY.put(jsonPollution);
        } catch (JSONException e) {

        }
        return jsonAIRQUALITY;
    }
    private static JSONArray GetAIRReadings(ReadingDBRow readingDbRow){
        JSONArray jsonAIR = new JSONArray();
        JSONObject jsonTemp = new JSONObject();
        JSONObject jsonHumidity = new JSONObject();
        JSONObject jsonPressure = new JSONObject();
        try {
            // Expects "temperature;humidity;pressure" in that order, so "21.5;40;1013" yields
            // TEMPERATURE 21.5, HUMIDITY 40 and PRESSURE 1013. A row with a different number of
            // parts gives an empty array.
            String[] values = readingDbRow.ReadingValue.split(";");
            if(values.length == 3) {
                jsonTemp.put("type", "TEMPERATURE");
                jsonTemp.put("value", String.valueOf(values[0])); // temp celsiuszban

                jsonHumidity.put("type", "HUMIDITY");
                jsonHumidity.put("value", String.valueOf(values[1]));

                jsonPressure.put("type", "PRESSURE");
                jsonPressure.put("value", String.valueOf(values[2])); // pressure hektopascalban

                jsonAIR.put(jsonTemp);
                jsonAIR.put(jsonHumidity);
                jsonAIR.put(jsonPressure);
            }
        } catch (JSONException e) {

        }
        return jsonAIR;
    }

    /**
     * The stored single value is wrapped as one ILLUMINATION entry without splitting.
     */
    private static JSONArray GetLUMENReadings(ReadingDBRow readingDbRow){
        JSONArray jsonLUMEN = new JSONArray();
        JSONObject jsonlumen = new JSONObject();
        try {
            jsonlumen.put("type", "ILLUMINATION");
            jsonlumen.put("value", String.valueOf(readingDbRow.ReadingValue));
            jsonLUMEN.put(jsonlumen);
        } catch (JSONException e) {

        }
        return jsonLUMEN;
    }

    /**
     * The stored single value is wrapped as one BAC entry without splitting.
     */
    private static JSONArray GetALCOReadings(ReadingDBRow readingDbRow){
        JSONArray jsonALCO = new JSONArray();
        JSONObject jsonalco = new JSONObject();
        try {
            jsonalco.put("type", "BAC");
            jsonalco.put("value", String.valueOf(readingDbRow.ReadingValue));
            jsonALCO.put(jsonalco);
        } catch (JSONException e) {

        }
        return jsonALCO;
    }

    /**
     * Builds the database string that GetReadingsData later splits. AIR and COLOR readings join
     * three fields with ";" in a fixed order, LUMEN, ALCO and AIRQUALITY store one field, and any
     * other type stores "0". The field order here must match the indexes read back in
     * GetAIRReadings and GetCOLORReadings.
     */
    public static String GetReadingValueForDb(SensorReading sensorReading)
    {
            return (SensorType.AIR.equals(sensorReading.Sensor_Type) ? (sensorReading.TempCelsius + ";" + sensorReading.HumidityPercent + ";" + sensorReading.PressureMillibar) :
                    SensorType.LUMEN.equals(sensorReading.Sensor_Type) ? (String.valueOf(sensorReading.IlluminationLumen)) :
                            SensorType.ALCO.equals(sensorReading.Sensor_Type) ? (String.valueOf(sensorReading.CalculatedBACValue)) :
                                    SensorType.AIRQUALITY.equals(sensorReading.Sensor_Type) ? (String.valueOf(sensorReading.ParticlePollution)) :
                                            SensorType.COLOR.equals(sensorReading.Sensor_Type) ? (String.valueOf(sensorReading.Red) + ";" + String.valueOf(sensorReading.Green) + ";" + String.valueOf(sensorReading.Blue)) : "0");
    }

    public static String GetReadingValueWithUnit(SensorReading sensorReading)
    {
        String s = "";
        // A null reading, a reading without a type or one flagged invalid gives an empty string,
        // as does any type not listed below.
        if (sensorReading == null || sensorReading.Sensor_Type == null || (sensorReading.IsValidReading == false)) {
            s = "";
        } else if (sensorReading.Sensor_Type.equals(SensorType.AIR)) {
            // The unit string from settings is passed to the value converter and is also appended
            // as the suffix, so the shown number and its label come from the same setting.
            String tempunit =  SharedMethods.GetUnitForTemp(DectoStatic.MainContext);
            String preUnit = SharedMethods.GetUnitForPressure(DectoStatic.MainContext);
            s = SharedMethods.GetValueForTemp(tempunit, sensorReading.TempCelsius) + tempunit + " " +
                    sensorReading.HumidityPercent + "% " +
                    SharedMethods.GetValueForPressure(preUnit, sensorReading.PressureMillibar) + preUnit;
        } else if (sensorReading.Sensor_Type.equals(SensorType.LUMEN)){
            s = sensorReading.IlluminationLumen + "lux";
        } else if(sensorReading.Sensor_Type.equals(SensorType.ALCO)){
            s = sensorReading.CalculatedBACValue + "‰";
        } else if(sensorReading.Sensor_Type.equals(SensorType.AIRQUALITY)){
            // Particle pollution is shown as the bare number with no unit suffix.
            s = ""+ sensorReading.ParticlePollution ;
        }else if(sensorReading.Sensor_Type.equals(SensorType.COLOR)){
            s = "R:" + sensorReading.Red + " G:" + sensorReading.Green + " B:" + sensorReading.Blue;
        }
        return s;
    }
}
