/*
 * Records devices the app has seen in T_KNOWN_DEVICES, each with a sensor type, a serial and a
 * name. The name is copied at insert time from the sensor names table through
 * T_DevicesNamesHandler. The constructor keeps the Context so that handler can be built on demand.
 */
package DB;

import Models.KnownDevicesDBRow;
import Models.SensorNames;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class T_KnownDevicesHandler extends DatabaseHandler {

    Context ctx;

    public T_KnownDevicesHandler(Context context) {
        super(context);
        ctx = context;
    }

    /**
     * Always inserts and never updates, so calling it twice for the same serial gives two rows
     * unless the schema forbids it. The name is a snapshot, so later renames are not reflected.
     * Returns the new row id, or -1 on failure.
     */
    public long CreateKnownDeviceRow(String deviceSerial, String sensorType) {
        SQLiteDatabase wdb = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("COL_SENSOR_NAME", GetSensorName(deviceSerial));
        cv.put("COL_SENSOR_TYPE", sensorType);
        cv.put("COL_DEVICE_SERIAL", deviceSerial);

        long id = wdb.insert("T_KNOWN_DEVICES", null, cv);

        wdb.close();
        return id;
    }

    private String GetSensorName(String serial) {
        T_DevicesNamesHandler th = new T_DevicesNamesHandler(ctx);

        SensorNames n = th.GetSensorNamesBySerial(serial);

        return (n != null) ? n.SensorName : "";
    }

    public List<KnownDevicesDBRow> GetAllKnownDevices() {
        List<KnownDevicesDBRow> allKnowDevices = new ArrayList<>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // Columns are read by position: id, name, sensor type, device serial.
        Cursor c = wdb.rawQuery("SELECT * FROM T_KNOWN_DEVICES", null);
        while (c.moveToNext()) {

            KnownDevicesDBRow knownDevice = new KnownDevicesDBRow();

            knownDevice.Id = c.getLong(0);
            knownDevice.Name = c.getString(1);
            knownDevice.SensorType = c.getString(2);
            knownDevice.DeviceSerial = c.getString(3);

            allKnowDevices.add(knownDevice);
        }

        c.close();
        wdb.close();
        return allKnowDevices;
    }
}
