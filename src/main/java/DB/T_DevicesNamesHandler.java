/*
 * Keeps user-chosen display names for datatubes and sensors, keyed by serial, in T_DATATUBE_NAMES
 * and T_SENSOR_NAMES. The CreateOrUpdate methods first look the serial up through the GetXBySerial
 * readers. They then pick the private insert or update helper depending on whether that lookup
 * returned Id 0, and copy the resulting row id back into the returned object. Every method opens a
 * writable database from the DatabaseHandler base and closes it before returning, so no connection
 * is held between calls.
 */
package DB;

import Models.DatatubeNames;
import Models.SensorNames;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class T_DevicesNamesHandler extends DatabaseHandler {

    public T_DevicesNamesHandler(Context context) {
        super(context);
    }

    /**
     * Upserts by serial rather than by the caller's Id, so val.Id is ignored. Example: a serial
     * with no row gives dn.Id 0, so the row is inserted and dn.Id becomes the new row id, or -1 if
     * SQLite's insert fails. An existing row with Id 7 is rewritten and 7 is returned.
     */
    public DatatubeNames CreateOrUpdateDatatubeNamesRow(DatatubeNames val) {

        DatatubeNames dn = GetDatatubeNamesBySerial(val.DatatubeSerial);
        long dnid = 0;
        if (dn.Id == 0) {
            dn.DatatubeSerial = val.DatatubeSerial;
            dn.DatatubeName = val.DatatubeName;
            dnid = InsertDatatubeRow(dn);
        } else {
            dn.DatatubeSerial = val.DatatubeSerial;
            dn.DatatubeName = val.DatatubeName;

            dnid = UpdateDatatubeRow(dn);
        }
        dn.Id = dnid;
        return dn;
    }

    /**
     * Returns the id SQLite assigns to the new row, or -1 when the insert fails.
     */
    private long InsertDatatubeRow(DatatubeNames dn) {
        long id = 0;

        SQLiteDatabase wdb = this.getWritableDatabase();

        ContentValues iCv = new ContentValues();
        iCv.put("COL_DATATUBE_NAME", dn.DatatubeName);
        iCv.put("COL_DATATUBE_SERIAL", dn.DatatubeSerial);

        id = wdb.insert("T_DATATUBE_NAMES", null, iCv);
        wdb.close();

        return id;
    }

    /**
     * Rewrites both columns of the row whose ID equals dn.Id and returns that id unchanged,
     * whether or not a row was actually matched.
     */
    private long UpdateDatatubeRow(DatatubeNames dn) {
        SQLiteDatabase wdb = this.getWritableDatabase();

        ContentValues uCv = new ContentValues();
        uCv.put("COL_DATATUBE_NAME", dn.DatatubeName);
        uCv.put("COL_DATATUBE_SERIAL", dn.DatatubeSerial);

        wdb.update("T_DATATUBE_NAMES", uCv, "ID=?",
                new String[]{String.valueOf(dn.Id)});
        wdb.close();
        return dn.Id;
    }

    public SensorNames CreateOrUpdateSensorNamesRow(SensorNames val) {

        SensorNames sn = GetSensorNamesBySerial(val.SensorSerial);
        long snid = 0;
        if (sn.Id == 0) {
            sn.SensorSerial = val.SensorSerial;
            sn.SensorName = val.SensorName;
            snid = InsertSensorRow(sn);
        } else {
            sn.SensorSerial = val.SensorSerial;
            sn.SensorName = val.SensorName;

            snid = UpdateSensorRow(sn);
        }
        sn.Id = snid;
        return sn;
    }

    private long InsertSensorRow(SensorNames sn) {
        long id = 0;

        SQLiteDatabase wdb = this.getWritableDatabase();

        ContentValues iCv = new ContentValues();
        iCv.put("COL_SENSOR_NAME", sn.SensorName);
        iCv.put("COL_SENSOR_SERIAL", sn.SensorSerial);

        id = wdb.insert("T_SENSOR_NAMES", null, iCv);
        wdb.close();

        return id;
    }

    private long UpdateSensorRow(SensorNames sn) {
        SQLiteDatabase wdb = this.getWritableDatabase();

        ContentValues uCv = new ContentValues();
        uCv.put("COL_SENSOR_NAME", sn.SensorName);
        uCv.put("COL_SENSOR_SERIAL", sn.SensorSerial);

        wdb.update("T_SENSOR_NAMES", uCv, "ID=?",
                new String[]{String.valueOf(sn.Id)});
        wdb.close();
        return sn.Id;
    }

    // Returns an empty object (Id 0) when no row matches the serial.
    public SensorNames GetSensorNamesBySerial(String SensorSerial) {
        SensorNames val = new SensorNames();
        SQLiteDatabase wdb = this.getWritableDatabase();
        // Columns are read by position, so this relies on the table order Id, name, serial. If
        // several rows share the serial, the loop leaves the last one read in val.
        Cursor c = wdb.rawQuery("SELECT * FROM T_SENSOR_NAMES WHERE COL_SENSOR_SERIAL=?",
                new String[]{String.valueOf(SensorSerial)});

        while (c.moveToNext()) {
            val.Id = c.getLong(0);
            val.SensorName = c.getString(1);
            val.SensorSerial = c.getString(2);
        }
        c.close();
        wdb.close();
        return val;
    }

    public List<SensorNames> GetAllSensorNames() {
        List<SensorNames> allNames = new ArrayList<SensorNames>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // Returns every row in SQLite's default order; the list is empty, not null, when the table
        // has no rows.
        Cursor c = wdb.rawQuery("SELECT * FROM T_SENSOR_NAMES", null);

        while (c.moveToNext()) {
            SensorNames val = new SensorNames();
            val.Id = c.getLong(0);
            val.SensorName = c.getString(1);
            val.SensorSerial = c.getString(2);
            allNames.add(val);
        }

        c.close();
        wdb.close();
        return allNames;
    }

    // Returns an empty object (Id 0) when no row matches the serial.
    public DatatubeNames GetDatatubeNamesBySerial(String DatatubeSerial) {

        DatatubeNames val = new DatatubeNames();
        SQLiteDatabase wdb = this.getWritableDatabase();
        // Same lookup as GetSensorNamesBySerial: position-based columns, and the last of several
        // matching rows wins.
        Cursor c = wdb.rawQuery("SELECT * FROM T_DATATUBE_NAMES WHERE COL_DATATUBE_SERIAL=?",
                new String[]{String.valueOf(DatatubeSerial)});

        while (c.moveToNext()) {
            val.Id = c.getLong(0);
            val.DatatubeName = c.getString(1);
            val.DatatubeSerial = c.getString(2);
        }
        c.close();
        wdb.close();

        return val;
    }

    /**
     * Deletes by d.Id alone, so the object must carry the id from a prior read or upsert; the
     * serial is not consulted.
     */
    public void DeleteDatatubeName(DatatubeNames d) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("T_DATATUBE_NAMES", "ID=?",
                new String[]{String.valueOf(d.Id)});
        db.close();
    }

    /**
     * Same as DeleteDatatubeName but for T_SENSOR_NAMES, keyed solely on s.Id.
     */
    public void DeleteSensorName(SensorNames s) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("T_SENSOR_NAMES", "ID=?",
                new String[]{String.valueOf(s.Id)});
        db.close();
    }
}
