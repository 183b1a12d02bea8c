/*
 * Stores notifications received with a server id, title and message in T_NOTIFICATIONS, and
 * answers whether one with a given server id is recorded.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class T_NotificationsHandler extends DatabaseHandler {

    public T_NotificationsHandler(Context context) {
        super(context);
    }

    /**
     * Inserts without checking for an existing row with the same server id.
     */
    public void SaveNotification(int Id, String title, String msg) {
        ContentValues cv = new ContentValues();
        cv.put("COL_SERVER_ID", Id);
        cv.put("COL_TITLE", title);
        cv.put("COL_MSG", msg);
        SQLiteDatabase db = this.getWritableDatabase();

        db.insert("T_NOTIFICATIONS", null, cv);
        db.close();
    }

    public boolean NotificationExists(int id) {
        boolean exists = false;
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns false when no row matches the server id; only the first matching row is
        // examined.
        Cursor c = db.rawQuery("SELECT * FROM T_NOTIFICATIONS WHERE COL_SERVER_ID= " + id, null);
        if (c != null && c.moveToFirst()) {
            int Id = c.getInt(0);
            exists = (Id == id);
        }

        c.close();
        db.close();
        return exists;
    }
}
