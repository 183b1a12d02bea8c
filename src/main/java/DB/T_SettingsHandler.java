/*
 * Keeps named string settings in T_SETTINGS, with ID, COL_NAME and COL_VALUE read by cursor index
 * 0 to 2. Both SaveOrUpdate overloads choose between the private create and update helpers. They
 * then call SavedSettings.RefreshAllSettingsList and re-read the stored row by ID, so the caller
 * gets what the database now holds. Delete calls the same refresh. Reads parse the ID text into an
 * int before building a Settings.
 */
package DB;

import Models.Settings;

import Resources.SavedSettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class T_SettingsHandler extends DatabaseHandler
{
    public T_SettingsHandler(Context context) {
        super(context);
    }

    /**
     * Updates when a row with s.Id already exists; otherwise it inserts s's name and value under a
     * newly assigned ID. In both cases the saved row is re-read by that ID. A failed insert
     * returns -1, which normally makes the final lookup return null.
     */
    public Settings SaveOrUpdate(Settings s)
    {
        long row_id = 0;

        Settings existing_setting = GetSettingsRow(s.Id);

        if(existing_setting != null){
            row_id = UpdateSettingRow(s);
        }
        else{
            row_id = CreateSettingsRow(s);
        }

        SavedSettings.RefreshAllSettingsList();

        return GetSettingsRow(row_id);
    }

    /**
     * Matches by name rather than ID, and a missing name creates a new row. When duplicates exist,
     * GetSettingsByName returns the last matching row, so only that row gets the new value.
     */
    public Settings SaveOrUpdate(String Name, String Value)
    {
        long row_id = 0;

        Settings s = GetSettingsByName(Name);

        if(s != null)
        {
            s.Value = Value;
            row_id = UpdateSettingRow(s);
        }
        else
        {
            Settings new_setting = new Settings();
            new_setting.Name = Name;
            new_setting.Value = Value;

            row_id = CreateSettingsRow(new_setting);
        }

        SavedSettings.RefreshAllSettingsList();

        return GetSettingsRow(row_id);
    }

    /**
     * Returns the new row ID from insert, or -1 on failure.
     */
    private long CreateSettingsRow(Settings s)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("COL_NAME", s.Name);
        values.put("COL_VALUE", s.Value);

        // Inserting Row
        long id = db.insert("T_SETTINGS", null, values);
        db.close(); // Closing database connection

        return id;
    }

    /**
     * Deletes by s.Id only; Name and Value are not compared.
     */
    public void Delete(Settings s) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("T_SETTINGS", "ID=?", new String[] { String.valueOf(s.Id) });
        db.close();

        SavedSettings.RefreshAllSettingsList();
    }

    public Settings GetSettingsRow(long id)
    {
        Settings s = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("T_SETTINGS", new String[]{ "ID", "COL_NAME", "COL_VALUE" }, "ID=?", new String[] { String.valueOf(id) }, null, null, null, null);

        // no row for this id yields null
        if (cursor != null && cursor.moveToFirst()) {
            String col_id = cursor.getString(0);
            String col_name = cursor.getString(1);
            String col_value = cursor.getString(2);

            // The ID is read as text and parsed with Integer.parseInt, so it must fit in an int.
            s = new Settings(Integer.parseInt(col_id), col_name, col_value);
        }

        cursor.close();

        db.close();

        return s;
    }

    /**
     * Returns null when no row has this name. With duplicates, each pass overwrites s, so the last
     * row the cursor yields wins; without ORDER BY that order is not fixed.
     */
    public Settings GetSettingsByName(String Name)
    {
        Settings s = null;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query("T_SETTINGS", new String[]{ "ID", "COL_NAME", "COL_VALUE" }, "COL_NAME=?", new String[] {String.valueOf(Name) }, null, null, null, null);

        // looping through all rows, the last match wins
        while (cursor.moveToNext()) {

            String col_id = cursor.getString(0);
            String col_name = cursor.getString(1);
            String col_value = cursor.getString(2);

            s = new Settings(Integer.parseInt(col_id), col_name, col_value);
        }

        cursor.close();
        db.close();

        return s;
    }

    public int GetSettingsCount() {
        String countQuery = "SELECT * FROM T_SETTINGS";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorSql = db.rawQuery(countQuery, null);

        // The count comes from loading every row and reading the cursor's size, which is 0 for an
        // empty table.
        int rowsCount = cursorSql.getCount();

        cursorSql.close();
        db.close();

        return rowsCount;
    }

    private long UpdateSettingRow(Settings s)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("COL_NAME", s.Name);
        values.put("COL_VALUE", s.Value);

        // updating row
        db.update("T_SETTINGS", values, "ID=?", new String[]{ String.valueOf(s.Id) });
        db.close();

        // Returns s.Id whether or not any row matched, which is the ID SaveOrUpdate re-reads.
        return s.Id;
    }

    public List<Settings> GetAllSettings(){
        List<Settings> allSettings = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM T_SETTINGS";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String col_id = cursor.getString(0);
                String col_name = cursor.getString(1);
                String col_value = cursor.getString(2);

                Settings setting = new Settings(Integer.parseInt(col_id), col_name, col_value);

                // Adding setting to list
                allSettings.add(setting);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        
        return allSettings;
    }

}
