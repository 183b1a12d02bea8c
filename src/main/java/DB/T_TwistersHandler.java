/*
 * Caches tongue twisters locally in T_TONGUETWISTERS, matched to server records through
 * COL_SERVER_ID. SaveOrUpdateByServerID first looks for a row with the same server ID, then
 * inserts or updates it. GetAllTwisters returns every row. Columns are read by position: local ID,
 * server ID, text, level, language.
 */
package DB;

import Resources.TongueTwister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class T_TwistersHandler extends DatabaseHandler
{
    public T_TwistersHandler(Context context) {
        super(context);
    }

    public TongueTwister SaveOrUpdateByServerID(TongueTwister twister)
    {
        ContentValues values = new ContentValues();

        values.put("COL_SERVER_ID", twister.Server_Id);
        values.put("COL_TEXT", twister.Text);
        values.put("COL_LEVEL", twister.Level);
        values.put("COL_LANG", twister.Language);

        // The lookup opens and closes its own connection before this method opens the writable
        // one, so the two connections do not overlap.
        TongueTwister existing_Twister = GetByServerID(twister.Server_Id);

        SQLiteDatabase db = this.getWritableDatabase();

        if (existing_Twister == null)
        {
            long id = db.insert("T_TONGUETWISTERS", null, values);

            // Only the insert path sets twister.id, to the new row ID or -1 on failure. After an
            // update, the returned object keeps whatever id the caller passed in.
            twister.id = id;
        }
        else
        {
            db.update("T_TONGUETWISTERS", values, "ID=?", new String[]{String.valueOf(existing_Twister.id)});
        }

        db.close();

        return twister;
    }

    /**
     * Fills a fresh TongueTwister from the first row with this server ID. The server ID is joined
     * into the SQL as a number.
     */
    public TongueTwister GetByServerID(long serverId)
    {
            SQLiteDatabase dbTwister = this.getWritableDatabase();

            Cursor cursorTwister = dbTwister.rawQuery("SELECT * FROM T_TONGUETWISTERS WHERE COL_SERVER_ID= " + serverId, null);

            TongueTwister tTwister = new TongueTwister();

            if (cursorTwister != null) {
                if (cursorTwister.moveToFirst()) {

                    tTwister.id = cursorTwister.getLong(0);
                    tTwister.Server_Id = cursorTwister.getLong(1);
                    tTwister.Text = cursorTwister.getString(2);
                    tTwister.Level = cursorTwister.getInt(3);
                    tTwister.Language = cursorTwister.getString(4);
                }
            }

            cursorTwister.close();
            dbTwister.close();

            // A non-positive id after the read is treated as "no match", and the method returns
            // null.
            if (tTwister.id <= 0)
            {
                tTwister = null;
            }

            return tTwister;
    }

    public ArrayList<TongueTwister> GetAllTwisters()
    {
        ArrayList<TongueTwister> twisters = new ArrayList<TongueTwister>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Ordering by ID returns rows in local key order.
        Cursor cursor = db.rawQuery("SELECT * FROM T_TONGUETWISTERS ORDER BY ID ASC", null);
        // looping through all rows and adding to list
        while (cursor.moveToNext())
        {
          TongueTwister tTwister = new TongueTwister();

            tTwister.id = cursor.getLong(0);
            tTwister.Server_Id = cursor.getLong(1);
            tTwister.Text = cursor.getString(2);
            tTwister.Level = cursor.getInt(3);
            tTwister.Language = cursor.getString(4);

            twisters.add(tTwister);
        }

        cursor.close();
        db.close();

        return twisters;
    }


}
