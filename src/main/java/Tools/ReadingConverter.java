/*
 * Builds the JSON messages that describe a stored sensor reading for sending, and turns incoming
 * SensorReading objects into ReadingDBRow records for storage. ReadingDBRowAsJson is the main
 * path. It combines device identity, the optional user id, the stored location, an optional Base64
 * photo, readings from ReadingConverterHelper, optional measurement context, sensor identity and
 * timestamps into one string. Location and measurement lookups use the database handlers created
 * in the constructor. Device-name lookups build a fresh handler on DectoStatic.MainContext for
 * each call.
 */
package Tools;

import DB.T_DevicesNamesHandler;
import DB.T_MeasurementsHandler;
import DB.T_ReadingsHandler;

import GarteZo.DectoStatic;

import Helpers.ReadingConverterHelper;

import Models.DatatubeNames;
import Models.LocationDBRow;
import Models.MeasurementsDBRows.Measurement;
import Models.MeasurementsDBRows.Point;
import Models.MeasurementsDBRows.Room;
import Models.ReadingDBRow;
import Models.SensorNames;
import Models.SensorReading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingConverter
{
    /**
     * Kept for the handlers and for the content resolver that GetDeviceData reads ANDROID_ID from.
     */
    private Context context;
    /**
     * Created once in the constructor and reused for every location lookup by reading row id.
     */
    private T_ReadingsHandler ReadingsHandler;
    private T_MeasurementsHandler MeasurementHandler;

    public ReadingConverter(Context ctx)
    {
        context = ctx;
        ReadingsHandler = new T_ReadingsHandler(context);
        MeasurementHandler = new T_MeasurementsHandler(context);

    }

    /**
     * Fills device identity from the secure ANDROID_ID setting and the static Build constants. If
     * a put throws JSONException, the keys added before the failure are still returned.
     */
    public JSONObject GetDeviceData()
    {
        JSONObject jsondevice = new JSONObject();
        try
        {


            String device_id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsondevice.put("device_id", device_id);
            jsondevice.put("hardware_manufacturer", android.os.Build.MANUFACTURER);
            jsondevice.put("hardware_model", android.os.Build.MODEL);
            jsondevice.put("hardware_serial", android.os.Build.SERIAL);
            jsondevice.put("os", "Android");
            jsondevice.put("os_version_name", Build.VERSION.RELEASE);
            jsondevice.put("os_version_display", Build.DISPLAY);
            jsondevice.put("os_version", Build.VERSION.SDK_INT);
            jsondevice.put("app_version", "1.0.31 (Build 31)");

        } catch (JSONException e)
        {

        }
        return jsondevice;
    }

    /**
     * Reads the shared DectoStatic.CurrentDeviceLocation rather than a stored row, and stores each
     * coordinate as a string. The private overload below puts the LocationDBRow numbers as they
     * are.
     */
    public JSONObject GetLocation()
    {
        JSONObject jsonLoc = new JSONObject();
        try
        {
            jsonLoc.put("altitude", String.valueOf(DectoStatic.CurrentDeviceLocation.getAltitude()));
            jsonLoc.put("longitude", String.valueOf(DectoStatic.CurrentDeviceLocation.getLongitude()));
            jsonLoc.put("latitude", String.valueOf(DectoStatic.CurrentDeviceLocation.getLatitude()));
        } catch (JSONException e)
        {

        }
        return jsonLoc;
    }

    /**
     * Produces the same seven keys as the private ReadingDBRow overload. Here the ids and names
     * come straight from the in-memory reading instead of being resolved from the device-names
     * table.
     */
    public JSONObject GetSensorData(SensorReading sensorReading)
    {
        JSONObject jsonSensor = new JSONObject();
        try
        {
            jsonSensor.put("datatube_id", sensorReading.Datatube_Id);
            jsonSensor.put("datatube_mac", sensorReading.Datatube_Mac);
            jsonSensor.put("datatube_name", sensorReading.Datatube_Name);
            jsonSensor.put("datatube_type", sensorReading.Datatube_Type);
            jsonSensor.put("sensor_id", sensorReading.Sensor_Id);
            jsonSensor.put("sensor_name", sensorReading.Sensor_Name);
            jsonSensor.put("sensor_type", sensorReading.Sensor_Type);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonSensor;
    }

    /**
     * Optional parts (user, location, photo, measurement) are left out entirely rather than
     * written as null, so a receiver must check that each key exists.
     */
    public String ReadingDBRowAsJson(ReadingDBRow readingDbRow)
    {
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("messageType", "sensorreading");

            jsonParam.put("device", GetDeviceData());   // Device data is required for a sensor reading.
            if (DUserManager.LoggedInUser != null)       // user is optional in sensor reading messages
                jsonParam.put("userId", DUserManager.LoggedInUser.Server_Id);

            // The location is matched by the reading row's Id, so the row must already carry its
            // database id for a location to be found.
            LocationDBRow loc = ReadingsHandler.GetLocationDBRow(readingDbRow.Id);   // Location is optional
            if (loc != null)
                jsonParam.put("location", GetLocation(loc));

            // GetPhotoData returns an empty string when encoding fails, so "photo" can be present
            // but empty.
            if (readingDbRow.PhtotoPath != null && readingDbRow.PhtotoPath.length() > 0)// photo is optional, It appears only if user taked photo for reading
            {
                jsonParam.put("photo", GetPhotoData(readingDbRow.PhtotoPath));
            }
            jsonParam.put("readings", ReadingConverterHelper.GetReadingsData(readingDbRow)); // readings is Required!
            // A null result means the point, room and measurement chain did not resolve. In that
            // case the "measurement" key is omitted.
            JSONObject measurementData = GetMeasurementData(readingDbRow);                   // Measurement Data is Optional

            if (measurementData != null)
                jsonParam.put("measurement", measurementData);
            jsonParam.put("sensor", GetSensorData(readingDbRow));
            jsonParam.put("time_millis", readingDbRow.Time_Millis);

            // time_millis above is the reading's stored time. time_Datetime is formatted from the
            // clock when the message is built, as day-month-year with 24-hour time in the default
            // time zone.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentTime = sdf.format(cal.getTime());

            jsonParam.put("time_Datetime", currentTime);
        } catch (JSONException e)
        {

        }
        return jsonParam.toString();
    }

    /**
     * Puts the stored altitude, longitude and latitude as their raw field values.
     */
    private JSONObject GetLocation(LocationDBRow loc)
    {

        JSONObject jsonLoc = new JSONObject();
        try
        {
            jsonLoc.put("altitude", loc.Altitude);
            jsonLoc.put("longitude", loc.Longitude);
            jsonLoc.put("latitude", loc.Latitude);
        } catch (JSONException e)
        {

        }
        return jsonLoc;
    }

    /**
     * Sends 1280 and 720 to ImageTools as the scaling size, compresses to JPEG at quality 100,
     * then encodes with Base64.DEFAULT, which wraps the output with line breaks. Any exception
     * leaves the result as "".
     */
    private String GetPhotoData(String photopath)
    {
        String photoString="";
        if(photopath != null && photopath.length() > 0)
        {
            try
            {
                Bitmap result = ImageTools.GetScaledBitmapFromPath(photopath,1280,720);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                photoString =  Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            } catch (Exception e)
            {
                e.getMessage();
            }
        }
        return photoString;
    }

    /**
     * Fills datatube_id from the stored serial. Both display names are looked up by serial in the
     * device-names table.
     */
    private JSONObject GetSensorData(ReadingDBRow readingDbRow)
    {
        JSONObject jsonSensor = new JSONObject();
        try
        {
            jsonSensor.put("datatube_id", readingDbRow.Datatube_Serial);
            jsonSensor.put("datatube_mac", readingDbRow.Datatube_Mac);
            jsonSensor.put("datatube_name", GetDatatubeName(readingDbRow.Datatube_Serial));
            jsonSensor.put("datatube_type",readingDbRow.DatatubeType);
            jsonSensor.put("sensor_id", readingDbRow.SensorSerial);
            jsonSensor.put("sensor_name", GetSensorName(readingDbRow.SensorSerial));
            jsonSensor.put("sensor_type", readingDbRow.SensorType);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonSensor;
    }

    /**
     * Returns "" when no entry exists for the serial or the stored name is null, so the JSON value
     * is never null.
     */
    private String GetSensorName(String serial)
    {
        T_DevicesNamesHandler DevicesNamesHandler  = new T_DevicesNamesHandler(DectoStatic.MainContext);
        SensorNames sn = DevicesNamesHandler.GetSensorNamesBySerial(serial);
        return sn != null && sn.SensorName != null ? sn.SensorName:"";
    }

    /**
     * Same fallback as GetSensorName: a missing row or a null DatatubeName gives "".
     */
    private String GetDatatubeName(String datatube_serial)
    {

        T_DevicesNamesHandler DevicesNamesHandler  = new T_DevicesNamesHandler(DectoStatic.MainContext);
        DatatubeNames dn = DevicesNamesHandler.GetDatatubeNamesBySerial(datatube_serial);
        return dn != null && dn.DatatubeName != null ? dn.DatatubeName:"";

    }

    /**
     * Resolves point by reading id, then room by point.Room_Id, then measurement by
     * room.Measurement_Id. For example, a point whose room is missing but whose Measurement_Id is
     * 7 yields measurement 7 with no room_name.
     */
    private JSONObject GetMeasurementData(ReadingDBRow readingDbRow)
    {
        JSONObject object = null;

        Point point = MeasurementHandler.GetPointByReadingId(readingDbRow.Id);

        if (point != null)    //Measurement data is present for this reading id
        {
            Room room = MeasurementHandler.GetRoomById(point.Room_Id);
            if (room != null)        // point belongs to room
            {
                Measurement measuerement = MeasurementHandler.GetMeasurementById(room.Measurement_Id);
                // If the room exists but its measurement does not, the result stays null. The
                // point's own Measurement_Id is not tried in that case.
                if (measuerement != null)
                    object = GetMsrmntDataJson(point, room, measuerement);
            }
            else                   // point does not belong to any room
            {
                // A Measurement_Id of zero or below is treated as no direct link to a measurement.
                if (point.Measurement_Id > 0)  // but belongs directely to measurement
                {
                    Measurement measuerement = MeasurementHandler.GetMeasurementById(point.Measurement_Id);

                    if (measuerement != null)
                        object = GetMsrmntDataJson(point, null, measuerement);
                }
            }
        }
        return object;
    }


    /**
     * Copies the reading's fields into a new row. Id is left unset, so it is not yet a stored row.
     */
    public ReadingDBRow SensorReadingToReadingDBRow(SensorReading sensorReading)
    {
        ReadingDBRow dbRow = new ReadingDBRow();
        dbRow.PhtotoPath = sensorReading.PhotoPath;
        // Long.parseLong throws NumberFormatException if Time_millis is null or not numeric, and
        // nothing here catches it.
        dbRow.Time_Millis = Long.parseLong(sensorReading.Time_millis);
        dbRow.DatatubeType = sensorReading.Datatube_Type;
        dbRow.Datatube_Mac = sensorReading.Datatube_Mac;
        dbRow.Datatube_Serial = sensorReading.Datatube_Serial;
        dbRow.SensorType = sensorReading.Sensor_Type;
        dbRow.SensorSerial = sensorReading.Sensor_Serial;
        // The helper reduces the reading's values to the single stored ReadingValue.
        // ReadingDBRowAsJson later expands it again through GetReadingsData.
        dbRow.ReadingValue = ReadingConverterHelper.GetReadingValueForDb(sensorReading);
        dbRow.UploadedTocloud = 0;   // not uploaded to cloud yet

        return dbRow;
    }

    /**
     * room_name is added only when a room was resolved. point_name and the three measurement
     * fields are always written.
     */
    private JSONObject GetMsrmntDataJson(Point point, Room room, Measurement measuerement)
    {
        JSONObject msrmnt = new JSONObject();
        try
        {
            msrmnt.put("type", measuerement.MeasurementType);
            msrmnt.put("time_millis", measuerement.CreatedTime);
            msrmnt.put("measurement_name", measuerement.Name);

            if (room != null)
                msrmnt.put("room_name", room.Name);

            msrmnt.put("point_name", point.Name);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return msrmnt;
    }

}
