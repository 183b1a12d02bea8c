/*
 * Stores server-supplied texts tagged with a point level in T_DRUNK_TEXTS, keyed for upsert by the
 * server's id. SaveOrUpdateByServerID asks GetByServerID whether a row for that server id exists,
 * then inserts or updates accordingly. GetAllTexts reads the rows back in ascending local id
 * order.
 */
package DB;

import Resources.AlcoBACText;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class T_DrunkTextsHandler extends DatabaseHandler {

    public T_DrunkTextsHandler(Context context) {
        super(context);
    }

    public AlcoBACText SaveOrUpdateByServerID(AlcoBACText t) {
        ContentValues cv = new ContentValues();
        cv.put("COL_SERVER_ID", t.Server_Id);
        cv.put("COL_TEXT", t.Text);
        cv.put("COL_POINT_LEVEL", t.PointLevel);


        // The lookup runs before this method opens its own connection, because GetByServerID opens
        // and closes a connection itself.
        AlcoBACText existingText = GetByServerID(t.Server_Id);

        SQLiteDatabase db = this.getWritableDatabase();

        if (existingText == null) {
            long id = db.insert("T_DRUNK_TEXTS", null, cv);
            t.id = id;
        } else {
            db.update("T_DRUNK_TEXTS", cv, "ID=?",
                    new String[]{String.valueOf(existingText.id)});
        }
        db.close();
        return t;
    }

    public AlcoBACText GetByServerID(long id) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Only the first matching row is read. A row whose local id comes back as 0 or less is
        // treated the same as no match, and null is returned instead of an empty object.
        Cursor c = db.rawQuery("SELECT * FROM T_DRUNK_TEXTS WHERE COL_SERVER_ID= " + id, null);
        AlcoBACText t = new AlcoBACText();
        if (c != null && c.moveToFirst()) {

            t.id = c.getLong(0);
            t.Server_Id = c.getLong(1);
            t.Text = c.getString(2);
            t.PointLevel = c.getInt(3);
        }

        c.close();
        db.close();
        if (t.id <= 0) {
            t = null;
        }
        return t;
    }

    public ArrayList<AlcoBACText> GetAllTexts() {

        ArrayList<AlcoBACText> all = new ArrayList<>();

        SQLiteDatabase wdb = this.getWritableDatabase();

        // Columns are mapped by position: local id, server id, text, point level.
        Cursor c = wdb.rawQuery("SELECT * FROM T_DRUNK_TEXTS ORDER BY ID ASC", null);
        while (c.moveToNext()) {

            AlcoBACText t = new AlcoBACText();

            t.id = c.getLong(0);
            t.Server_Id = c.getLong(1);
            t.Text = c.getString(2);
            t.PointLevel = c.getInt(3);

            all.add(t);
        }

        c.close();
        wdb.close();
        return all;
    }

}
