/*
 * Persists a three-level hierarchy: measurements in T_MEASUREMENTS, rooms in T_M_ROOMS pointing at
 * a measurement through COL_M_ID, and points in T_M_R_POINTS. Each point refers to both a
 * measurement and a room and carries a reading id. The SaveOrUpdate methods choose insert or
 * update from the object's own Id, and the getters map rows to model objects by column position.
 * Deletion cascades in code from a measurement to its rooms to their points. Each call opens and
 * closes its own connection, so a cascade delete runs as several separate writes without a
 * transaction.
 */
package DB;

import Models.MeasurementsDBRows.Measurement;
import Models.MeasurementsDBRows.Point;
import Models.MeasurementsDBRows.Room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class T_MeasurementsHandler extends DatabaseHandler {

    public T_MeasurementsHandler(Context context) {
        super(context);
    }

    /**
     * An Id above 0 means the row already exists and is updated in place. An Id of 0 or below
     * inserts and stores the new id back into m, which is -1 if SQLite rejects the insert. The
     * same object is returned.
     */
    public Measurement SaveOrUpdateMeasurement(Measurement m) {
        SQLiteDatabase wdb = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("COL_M_NAME", m.Name);
        cv.put("COL_M_TYPE", m.MeasurementType);
        cv.put("COL_CREATED_TIME", m.CreatedTime);

        if (m.Id > 0) {
            wdb.update("T_MEASUREMENTS", cv, "ID=?",
                    new String[]{String.valueOf(m.Id)});
        } else {
            long id = wdb.insert("T_MEASUREMENTS", null, cv);
            m.Id = id;
        }
        wdb.close();
        return m;
    }

    /**
     * Same insert-or-update rule as SaveOrUpdateMeasurement. Measurement_Id links the room to its
     * parent and is written as given, without checking that the measurement exists.
     */
    public Room SaveOrUpdateRoom(Room mr) {
        SQLiteDatabase wdb = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("COL_ROOM_NAME", mr.Name);
        cv.put("COL_M_ID", mr.Measurement_Id);

        if (mr.Id > 0) {
            wdb.update("T_M_ROOMS", cv, "ID=?",
                    new String[]{String.valueOf(mr.Id)});
        } else {
            long id = wdb.insert("T_M_ROOMS", null, cv);
            mr.Id = id;
        }
        wdb.close();
        return mr;
    }

    /**
     * Points carry both Measurement_Id and Room_Id, so GetAllPoints and GetAllPointsByMsrmntId can
     * find them by either; the caller must keep the two consistent.
     */
    public Point SaveOrUpdatePoint(Point p) {
        SQLiteDatabase wdb = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("COL_POINT_NAME", p.Name);
        cv.put("COL_M_ID", p.Measurement_Id);
        cv.put("COL_M_R_ID", p.Room_Id);
        cv.put("COL_READING_ID", p.Reading_Id);

        if (p.Id > 0) {
            wdb.update("T_M_R_POINTS", cv, "ID=?",
                    new String[]{String.valueOf(p.Id)});
        } else {
            long id = wdb.insert("T_M_R_POINTS", null, cv);
            p.Id = id;
        }
        wdb.close();
        return p;
    }

    public List<Measurement> GetAllMeasurements() {
        List<Measurement> allMeasurements = new ArrayList<Measurement>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // Newest measurements come first, ordered by COL_CREATED_TIME; the list is empty when the
        // table is.
        Cursor c = wdb.rawQuery("SELECT * FROM T_MEASUREMENTS ORDER BY COL_CREATED_TIME DESC", null);

        while (c.moveToNext()) {
            Measurement val = new Measurement();
            val.Id = c.getLong(0);
            val.Name = c.getString(1);
            val.MeasurementType = c.getString(2);
            val.CreatedTime = c.getLong(3);
            allMeasurements.add(val);
        }

        c.close();
        wdb.close();
        return allMeasurements;
    }

    public List<Room> GetAllRooms(long m_Id) {
        List<Room> allMeasurementRooms = new ArrayList<Room>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // m_Id is a long, so concatenating it yields a numeric literal. Rooms come back with the
        // highest ID first.
        Cursor c = wdb.rawQuery("SELECT * FROM T_M_ROOMS WHERE COL_M_ID= " + m_Id + " ORDER BY ID DESC", null);

        while (c.moveToNext()) {
            Room val = new Room();
            val.Id = c.getLong(0);
            val.Name = c.getString(1);
            val.Measurement_Id = c.getLong(2);
            allMeasurementRooms.add(val);
        }

        c.close();
        wdb.close();
        return allMeasurementRooms;
    }

    public List<Point> GetAllPoints(long r_Id) {
        List<Point> allPoints = new ArrayList<Point>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // Points of one room, highest ID first, with columns mapped as name, measurement id, room
        // id, reading id.
        Cursor c = wdb.rawQuery("SELECT * FROM T_M_R_POINTS WHERE COL_M_R_ID= " + r_Id + " ORDER BY ID DESC", null);

        while (c.moveToNext()) {
            Point point = new Point();
            point.Id = c.getLong(0);
            point.Name = c.getString(1);
            point.Measurement_Id = c.getLong(2);
            point.Room_Id = c.getLong(3);
            point.Reading_Id = c.getLong(4);

            allPoints.add(point);
        }

        c.close();
        wdb.close();
        return allPoints;
    }

    public List<Point> GetAllPointsByMsrmntId(long m_Id) {
        List<Point> allPoints = new ArrayList<Point>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // Selects on COL_M_ID instead of COL_M_R_ID, so one query collects every point of a
        // measurement across all of its rooms.
        Cursor c = wdb.rawQuery("SELECT * FROM T_M_R_POINTS WHERE COL_M_ID= " + m_Id + " ORDER BY ID DESC", null);

        while (c.moveToNext()) {
            Point point = new Point();
            point.Id = c.getLong(0);
            point.Name = c.getString(1);
            point.Measurement_Id = c.getLong(2);
            point.Room_Id = c.getLong(3);
            point.Reading_Id = c.getLong(4);

            allPoints.add(point);
        }

        c.close();
        wdb.close();
        return allPoints;
    }

    public Point GetPointByReadingId(long reading_Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the first row with this reading id is mapped. The method returns null unless that
        // row supplied an Id above 0.
        Cursor c = db.rawQuery("SELECT * FROM T_M_R_POINTS WHERE COL_READING_ID= " + reading_Id, null);
        Point point = new Point();
        if (c != null && c.moveToFirst()) {
            point.Id = c.getLong(0);
            point.Name = c.getString(1);
            point.Measurement_Id = c.getLong(2);
            point.Room_Id = c.getLong(3);
            point.Reading_Id = c.getLong(4);
        }

        c.close();
        db.close();

        if (point.Id <= 0) {
            point = null;
        }

        return point;
    }

    public Room GetRoomById(long room_Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Room room = new Room();

        // Returns null when no room has this ID, like the other single-row getters here.
        Cursor c = db.rawQuery("SELECT * FROM T_M_ROOMS WHERE ID= " + room_Id, null);

        if (c != null && c.moveToFirst()) {
            room.Id = c.getLong(0);
            room.Name = c.getString(1);
            room.Measurement_Id = c.getLong(2);
        }

        c.close();
        db.close();

        if (room.Id <= 0) {
            room = null;
        }

        return room;
    }

    public Measurement GetMeasurementById(long m_Id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Maps the first matching row and returns null unless its Id is above 0.
        Cursor c = db.rawQuery("SELECT * FROM T_MEASUREMENTS WHERE ID=" + m_Id, null);

        Measurement m = new Measurement();

        if (c != null && c.moveToFirst()) {
            m.Id = c.getLong(0);
            m.Name = c.getString(1);
            m.MeasurementType = c.getString(2);
            m.CreatedTime = c.getLong(3);
        }

        c.close();
        db.close();

        if (m.Id <= 0) {
            m = null;
        }

        return m;
    }

    /**
     * Children go first: each room found by GetAllRooms is removed through Deleteroom, which
     * removes that room's points, and only then is the measurement row deleted. Every step is a
     * separate database write.
     */
    public void DeleteMeasurement(Measurement msrmnt) {

        List<Room> rooms = GetAllRooms(msrmnt.Id);
        for (Room r : rooms) {
            Deleteroom(r);
        }

        SQLiteDatabase wdb = this.getWritableDatabase();
        wdb.delete("T_MEASUREMENTS", "ID=?",
                new String[]{String.valueOf(msrmnt.Id)});

        wdb.close();
    }

    public void Deleteroom(Room room) {

        // Points are looked up by COL_M_R_ID, so this removes exactly the points whose Room_Id
        // equals room.Id.
        List<Point> points = GetAllPoints(room.Id);
        for (Point p : points) {
            DeletePoint(p);
        }

        SQLiteDatabase wdb = this.getWritableDatabase();
        wdb.delete("T_M_ROOMS", "ID=?",
                new String[]{String.valueOf(room.Id)});

        wdb.close();
    }

    /**
     * Removes a single row by point.Id; this is the leaf step of the cascade.
     */
    public void DeletePoint(Point point) {
        SQLiteDatabase wdb = this.getWritableDatabase();
        wdb.delete("T_M_R_POINTS", "ID=?",
                new String[]{String.valueOf(point.Id)});

        wdb.close();
    }

}
