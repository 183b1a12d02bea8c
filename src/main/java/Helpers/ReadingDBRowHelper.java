/*
 * Formats stored reading rows as text for display and for sharing by SMS or email.
 * GetReadingValueWithUnit turns the row's stored value string into a value with units. The two
 * sharing methods add the time, the friendly datatube and sensor names looked up by serial, and
 * the reading's location. Server rows carry that location with them, while local rows read it from
 * the readings table.
 */
package Helpers;

import DB.T_DevicesNamesHandler;
import DB.T_ReadingsHandler;

import Models.DatatubeNames;
import Models.LocationDBRow;
import Models.ReadingDBRow;
import Models.SensorNames;

import Tools.Enums.SensorType;
import Tools.SharedMethods;
import Tools.TimeConverter;

import android.content.Context;

public class ReadingDBRowHelper {
    public static String GetReadingValueWithUnit(Context ctx, ReadingDBRow row){
        // Chooses the formatting by sensor type. Single-value types just append a unit suffix to
        // the stored string, and an unknown type gives an empty string.
        return row.SensorType.equals(SensorType.AIR) ? GetAirValue(ctx,row) :
        row.SensorType.equals(SensorType.LUMEN) ? row.ReadingValue + "lux" :
        row.SensorType.equals(SensorType.ALCO) ? row.ReadingValue + "‰" :
        row.SensorType.equals(SensorType.AIRQUALITY) ? row.ReadingValue + "PM" :
        row.SensorType.equals(SensorType.COLOR) ? GetColorValue(ctx,row) :
        "";
    }

    private static String GetColorValue(Context ctx, ReadingDBRow row){
        String[] values = row.ReadingValue.split(";");
        // Parts missing from a short value reuse the first part, so a stored "200" prints as "200R
        // 200G 200B".
        String val = values[0] + "R ";
        val += values[values.length > 1 ? 1 : 0] + "G ";
        val += values[values.length > 2 ? 2 : 0] + "B";
        return val;
    }

    private static String GetAirValue(Context ctx, ReadingDBRow row){
        // Expects the three-part "temperature;humidity;pressure" string. Each part is parsed to a
        // number before the unit-aware formatting, and the result keeps a trailing space.
        String[] values = row.ReadingValue.split(";");
        String tempunit =  SharedMethods.GetUnitForTemp(ctx);
        String preUnit = SharedMethods.GetUnitForPressure(ctx);

        String val = SharedMethods.GetValueForTemp(tempunit, SharedMethods.ParseDouble(values[0])) + tempunit + " ";
        val += SharedMethods.ParseDouble(values[1]) + "% ";
        val += (SharedMethods.GetValueForPressure(preUnit, SharedMethods.ParseDouble(values[2])) + preUnit + " ");
        return val;
    }

    public static String ToSmsRowString(Context ctx, ReadingDBRow row){
        T_DevicesNamesHandler NamesHandler = new T_DevicesNamesHandler(ctx);
        DatatubeNames datatubeNames = NamesHandler.GetDatatubeNamesBySerial(row.Datatube_Serial);
        SensorNames sensorNames = NamesHandler.GetSensorNamesBySerial(row.SensorSerial);

        // A missing or empty friendly name falls back to the raw serial, so the line can still
        // identify the device.
        String datatube = datatubeNames == null || datatubeNames.DatatubeName == null || datatubeNames.DatatubeName.length()<=0 ? row.Datatube_Serial : datatubeNames.DatatubeName;
        String sensor = sensorNames == null || sensorNames.SensorName == null || sensorNames.SensorName.length()<=0 ? row.SensorSerial : sensorNames.SensorName;
        String shareRow = TimeConverter.GetDateTimeStringFromTimeMillis(row.Time_Millis) + "\n" + "Reading: " + GetReadingValueWithUnit(ctx,row) + "\n";
        if(datatube != null) {
            shareRow += (datatube+"\n");
        }
        if(sensor != null){
            shareRow += (sensor+"\n");
        }
        T_ReadingsHandler ReadingHandler = new T_ReadingsHandler(ctx);
        // Rows fetched from the server carry their location, and local rows look it up by row Id.
        // A row without a location ends with two blank lines instead of a map link.
        LocationDBRow loc = row.isFromServer ? row.locationDBRow : ReadingHandler.GetLocationDBRow(row.Id);
        if(loc != null){
            shareRow += ("http://maps.google.com/maps?q=loc:" + loc.Latitude + "," + loc.Longitude);
        }else{
            shareRow += "\n\n";
        }
        return shareRow;

    }

    public static String ToEmailRowString(Context ctx, ReadingDBRow row){
        T_DevicesNamesHandler NamesHandler = new T_DevicesNamesHandler(ctx);
        DatatubeNames datatubeNames = NamesHandler.GetDatatubeNamesBySerial(row.Datatube_Serial);
        SensorNames sensorNames = NamesHandler.GetSensorNamesBySerial(row.SensorSerial);

        String datatube = datatubeNames == null || datatubeNames.DatatubeName == null || datatubeNames.DatatubeName.length()<=0 ? row.Datatube_Serial : datatubeNames.DatatubeName;
        String sensor = sensorNames == null || sensorNames.SensorName == null || sensorNames.SensorName.length()<=0 ? row.SensorSerial : sensorNames.SensorName;
        T_ReadingsHandler ReadingHandler = new T_ReadingsHandler(ctx);
        LocationDBRow loc = row.isFromServer ? row.locationDBRow : ReadingHandler.GetLocationDBRow(row.Id);
        // Without a location both coordinates print as "0", so the map link still contains a
        // latitude and a longitude.
        String Lng =  loc != null? loc.Longitude : "0";
        String Lat =  loc != null? loc.Latitude : "0";
        String shareRow = TimeConverter.GetDateTimeStringFromTimeMillis(row.Time_Millis) + " "+ "Reading: " + GetReadingValueWithUnit(ctx,row) + " " +
                "Longitude: " +Lng+ " Latitude: " +Lat+ " " + "http://maps.google.com/maps?q=loc:" + Lat + "," + Lng + " " +
                datatube + " " + sensor + "\n";
        return shareRow;

    }
}
