/*
 * Stores sensor readings and their attached locations in a local SQLite database through the
 * connection helper inherited from DatabaseHandler. Each method opens its own readable or writable
 * database and runs one insert, update, delete or query. It copies cursor columns into
 * ReadingDBRow or LocationDBRow fields by position. Reading rows live in T_READINGS with ID in
 * column 0, followed by the nine value columns in the order CreateReadingDBRow writes them.
 * Location rows in T_LOCATIONS point back to a reading through COL_READING_ID, which is how
 * GetLocationDBRow finds them.
 */
package DB;

import Models.LocationDBRow;
import Models.ReadingDBRow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class T_ReadingsHandler extends DatabaseHandler
{
    public T_ReadingsHandler(Context context) {
        super(context);
    }

    /**
     * Writes the nine value fields and lets the database assign the key, so newRow.Id is not read.
     * The result is the new row ID from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long CreateReadingDBRow(ReadingDBRow newRow)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("COL_PHOTOPATH", newRow.PhtotoPath);
        values.put("COL_TIME_MILLIS", newRow.Time_Millis);
        values.put("COL_DATATUBE_TYPE", newRow.DatatubeType);
        values.put("COL_DATATUBE_MAC", newRow.Datatube_Mac);
        values.put("COL_DATATUBE_SERIAL", newRow.Datatube_Serial);
        values.put("COL_SENSOR_TYPE", newRow.SensorType);
        values.put("COL_SENSOR_SERIAL", newRow.SensorSerial);
        values.put("COL_READING_VALUE", newRow.ReadingValue);
        values.put("COL_UPLOADED_TO_CLOUD", newRow.UploadedTocloud);

        // Inserting Row
        long id = db.insert("T_READINGS", null, values);
        db.close(); // Closing database connection

        return id;
    }

    /**
     * Overwrites every value column of the row whose ID equals oldRow.Id. The update's
     * affected-row count is discarded and oldRow.Id is returned unchanged, so an ID with no row
     * gives the same result as a successful update.
     */
    public long UpdateReadingrow(ReadingDBRow oldRow)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("COL_PHOTOPATH", oldRow.PhtotoPath);
        values.put("COL_TIME_MILLIS", oldRow.Time_Millis);
        values.put("COL_DATATUBE_TYPE", oldRow.DatatubeType);
        values.put("COL_DATATUBE_MAC", oldRow.Datatube_Mac);
        values.put("COL_DATATUBE_SERIAL", oldRow.Datatube_Serial);
        values.put("COL_SENSOR_TYPE", oldRow.SensorType);
        values.put("COL_SENSOR_SERIAL", oldRow.SensorSerial);
        values.put("COL_READING_VALUE", oldRow.ReadingValue);
        values.put("COL_UPLOADED_TO_CLOUD", oldRow.UploadedTocloud);

        // updating row
        db.update("T_READINGS", values, "ID=?", new String[]{ String.valueOf(oldRow.Id) });
        db.close();

        return oldRow.Id;
    }

    /**
     * Returns null when no row has this ID. The columns are listed explicitly here, so their order
     * matches getter indexes 0 to 9 whatever the table's declared order is.
     */
    public ReadingDBRow GetReadingDBRow(long id)
    {
        ReadingDBRow reading = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("T_READINGS", new String[]{ "ID", "COL_PHOTOPATH", "COL_TIME_MILLIS", "COL_DATATUBE_TYPE", "COL_DATATUBE_MAC", "COL_DATATUBE_SERIAL", "COL_SENSOR_TYPE", "COL_SENSOR_SERIAL", "COL_READING_VALUE", "COL_UPLOADED_TO_CLOUD" }, "ID=?", new String[] {String.valueOf(id) }, null, null, null, null);

        // moveToFirst returns false on an empty result, which leaves reading null.
        if (cursor != null && cursor.moveToFirst()) {

            reading = new ReadingDBRow();

            reading.Id = cursor.getLong(0);
            reading.PhtotoPath = cursor.getString(1);
            reading.Time_Millis = cursor.getLong(2);
            reading.DatatubeType = cursor.getString(3);
            reading.Datatube_Mac = cursor.getString(4);
            reading.Datatube_Serial = cursor.getString(5);
            reading.SensorType = cursor.getString(6);
            reading.SensorSerial = cursor.getString(7);
            reading.ReadingValue = cursor.getString(8);
            reading.UploadedTocloud = cursor.getInt(9);
        }

        cursor.close();

        db.close();

        return reading;
    }

    /**
     * The subquery picks the largest ID among rows with this sensor type, and the outer query
     * fetches that one row. "Last saved" therefore means highest ID, not latest COL_TIME_MILLIS.
     * Null is returned when the type has no rows.
     */
    public ReadingDBRow GetLastSavedReadingDBRowBySensorType(String sensortype)
    {
        ReadingDBRow reading = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM T_READINGS WHERE ID = (SELECT MAX(ID) FROM T_READINGS WHERE COL_SENSOR_TYPE = ?);";

        Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(sensortype) });

        if (cursor != null && cursor.moveToFirst())
        {
            reading = new ReadingDBRow();

            // SELECT * is used here, so indexes 0 to 9 rely on the table's own column order being
            // ID followed by the nine columns in insert order.
            reading.Id = cursor.getLong(0);
            reading.PhtotoPath = cursor.getString(1);
            reading.Time_Millis = cursor.getLong(2);
            reading.DatatubeType = cursor.getString(3);
            reading.Datatube_Mac = cursor.getString(4);
            reading.Datatube_Serial = cursor.getString(5);
            reading.SensorType = cursor.getString(6);
            reading.SensorSerial = cursor.getString(7);
            reading.ReadingValue = cursor.getString(8);
            reading.UploadedTocloud = cursor.getInt(9);
        }

        cursor.close();

        db.close();

        return reading;
    }

    public void Delete(long readingDbRowId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("T_READINGS", "ID=?", new String[] { String.valueOf(readingDbRowId) });
        db.close();
    }

    /**
     * Returns every row whose COL_UPLOADED_TO_CLOUD is 0, in no stated order. An empty match gives
     * an empty list, not null.
     */
    public List<ReadingDBRow> GetAllReadingsNotUploaded(){
        List<ReadingDBRow> allReadings = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Select all readings not yet uploaded
        String selectQuery = "SELECT * FROM T_READINGS WHERE COL_UPLOADED_TO_CLOUD=0";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        while (cursor.moveToNext()) {
            ReadingDBRow reading = new ReadingDBRow();

            reading.Id = cursor.getLong(0);
            reading.PhtotoPath = cursor.getString(1);
            reading.Time_Millis = cursor.getLong(2);
            reading.DatatubeType = cursor.getString(3);
            reading.Datatube_Mac = cursor.getString(4);
            reading.Datatube_Serial = cursor.getString(5);
            reading.SensorType = cursor.getString(6);
            reading.SensorSerial = cursor.getString(7);
            reading.ReadingValue = cursor.getString(8);
            reading.UploadedTocloud = cursor.getInt(9);

            allReadings.add(reading);
        }

        cursor.close();
        db.close();

        return allReadings;
    }

    /**
     * Page numbers start at 1, and rows come newest first by COL_TIME_MILLIS. For example, page 3
     * with pagesize 20 gives LIMIT 20 OFFSET 40, which returns rows 41 to 60. Page 0 yields a
     * negative offset, which SQLite treats as 0.
     */
    public List<ReadingDBRow> GetReadingsOrderbyDateDesc(String sensortype, int page, int pagesize)
    {
        List<ReadingDBRow> allReadings = new ArrayList<>();

        // page and pagesize are joined into the text as integers, while the sensor type is passed
        // as a bound parameter.
        String query = "SELECT * FROM T_READINGS WHERE COL_SENSOR_TYPE = ? ORDER BY COL_TIME_MILLIS DESC LIMIT " + pagesize + " OFFSET " + ((page - 1) * pagesize);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(sensortype) });

        // looping through all rows and adding to list
        while (cursor.moveToNext()) {
            ReadingDBRow reading = new ReadingDBRow();

            reading.Id = cursor.getLong(0);
            reading.PhtotoPath = cursor.getString(1);
            reading.Time_Millis = cursor.getLong(2);
            reading.DatatubeType = cursor.getString(3);
            reading.Datatube_Mac = cursor.getString(4);
            reading.Datatube_Serial = cursor.getString(5);
            reading.SensorType = cursor.getString(6);
            reading.SensorSerial = cursor.getString(7);
            reading.ReadingValue = cursor.getString(8);
            reading.UploadedTocloud = cursor.getInt(9);

            allReadings.add(reading);
        }

        cursor.close();
        db.close();

        return allReadings;
    }

    /**
     * Counts all rows for a sensor type, which lets callers derive page totals for
     * GetReadingsOrderbyDateDesc. For example, 45 rows at pagesize 20 gives three pages.
     */
    public int GetReadingsOrderbyDateDescCount(String sensortype)
    {
        String query = "SELECT count(*) FROM T_READINGS WHERE COL_SENSOR_TYPE = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCount= db.rawQuery(query, new String[]{ String.valueOf(sensortype) });

        // count(*) yields exactly one row even when nothing matches, so moveToFirst succeeds and
        // the count reads 0.
        mCount.moveToFirst();

        int count= mCount.getInt(0);

        mCount.close();

        return count;
    }

    /**
     * COL_READING_ID takes newRow.Reading_Id, and GetLocationDBRow later matches this column
     * against a reading ID. The result is the new location row ID, or -1 on failure.
     */
    public long CreateLocationDBRow(LocationDBRow newRow)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("COL_LONGTITUDE", newRow.Longitude);
        values.put("COL_LATITUDE", newRow.Latitude);
        values.put("COL_ALTITUDE", newRow.Altitude);
        values.put("COL_READING_ID", newRow.Reading_Id);

        // Inserting Row
        long id = db.insert("T_LOCATIONS", null, values);
        db.close(); // Closing database connection

        return id;
    }

    /**
     * Looks the location up by reading ID, not by location ID. If several locations share that
     * reading, the first row the cursor yields is returned.
     */
    public LocationDBRow GetLocationDBRow(long readingId)
    {
        LocationDBRow location = null;
    try {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("T_LOCATIONS", new String[]{"ID", "COL_LONGTITUDE", "COL_LATITUDE", "COL_ALTITUDE", "COL_READING_ID" }, "COL_READING_ID=?", new String[]{String.valueOf(readingId) }, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            location = new LocationDBRow();

            location.Id = cursor.getLong(0);
            location.Longitude = cursor.getString(1);
            location.Latitude = cursor.getString(2);
            location.Altitude = cursor.getString(3);
            location.Reading_Id = cursor.getLong(4);
        }

        cursor.close();

        db.close();
    }
    catch (Exception exc){
        // Any exception while opening or querying is swallowed, so the caller sees null exactly as
        // for a reading with no location.
        location = null;
    }

        return location;
    }
}
