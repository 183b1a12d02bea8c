/*
 * Defines the app's local SQLite schema: table and column names as shared constants, the CREATE
 * statements run when the database file is first made, and an upgrade path that rebuilds
 * everything. SQLiteOpenHelper compares the version stored in the file with DATABASE_VERSION on
 * the first readable or writable open and calls onCreate or onUpgrade as needed. Column constants
 * are reused across tables, so a name such as COL_SERVER_ID or COL_READING_ID appears in several
 * of them.
 */
package DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper
{
    /**
     * Raising this number makes existing installs run onUpgrade, which drops every table and loses
     * all stored rows; a value below the stored version makes SQLiteOpenHelper's default downgrade
     * handling throw.
     */
    public static final int DATABASE_VERSION = 19 ;
    /**
     * File name of the database, used by the one-argument constructor.
     */
    public static final String DB_DECTO = "DB_DECTO";
    public static final String T_SETTINGS = "T_SETTINGS";
    public static final String T_READINGS = "T_READINGS";
    public static final String T_LOCATIONS = "T_LOCATIONS";
    public static final String T_KNOWN_DEVICES = "T_KNOWN_DEVICES";
    public static final String T_DATATUBE_NAMES = "T_DATATUBE_NAMES";
    public static final String T_SENSOR_NAMES  = "T_SENSOR_NAMES";
    public static final String T_USERS  = "T_USERS";
    public static final String T_TONGUETWISTERS  = "T_TONGUETWISTERS";
    public static final String T_DRUNK_TEXTS  = "T_DRUNK_TEXTS";
    public static final String T_MEASUREMENTS  = "T_MEASUREMENTS";
    public static final String T_M_ROOMS  = "T_M_ROOMS";
    public static final String T_M_R_POINTS  = "T_M_R_POINTS";
    public static final String T_USERSCORES = "T_USERSCORES";
    public static final String T_USERCREDITCARDS = "T_USERCREDITCARDS";
    public static final String T_NOTIFICATIONS = "T_NOTIFICATIONS";

    /**
     * Each value is the SQL identifier itself, so changing a value changes the schema, and
     * installed databases only pick that up through a version change.
     */
    public static final String COL_READING_ID = "COL_READING_ID";
    public static final String COL_ALTITUDE = "COL_ALTITUDE";
    public static final String COL_LATITUDE = "COL_LATITUDE";
    public static final String COL_LONGTITUDE = "COL_LONGTITUDE";
    public static final String COL_NAME = "COL_NAME";
    public static final String COL_DATATUBE_MAC = "COL_DATATUBE_MAC";
    public static final String COL_DATATUBE_SERIAL = "COL_DATATUBE_SERIAL";
    public static final String COL_SENSOR_SERIAL = "COL_SENSOR_SERIAL";
    public static final String COL_SENSOR_TYPE = "COL_SENSOR_TYPE";
    public static final String COL_SENSOR_NAME = "COL_SENSOR_NAME";
    public static final String COL_DEVICE_SERIAL = "COL_DEVICE_SERIAL";
    public static final String COL_DATATUBE_TYPE = "COL_DATATUBE_TYPE";
    public static final String COL_DATATUBE_NAME = "COL_DATATUBE_NAME";
    public static final String COL_TIME_MILLIS = "COL_TIME_MILLIS";
    public static final String COL_CREATED_TIME = "COL_CREATED_TIME";
    public static final String COL_READING_VALUE = "COL_READING_VALUE";
    public static final String COL_VALUE = "COL_VALUE";
    public static final String COL_TEXT = "COL_TEXT";
    public static final String COL_PHOTOPATH = "COL_PHOTOPATH";
    public static final String COL_UPLOADED_TO_CLOUD = "COL_UPLOADED_TO_CLOUD";
    public static final String COL_LEVEL = "COL_LEVEL";
    public static final String COL_LANG = "COL_LANG";
    public static final String COL_POINT_LEVEL = "COL_POINT_LEVEL";
    public static final String COL_ROOM_NAME = "COL_ROOM_NAME";
    public static final String COL_POINT_NAME = "COL_POINT_NAME";
    public static final String COL_SERVER_ID = "COL_SERVER_ID";
    public static final String COL_EMAIL = "COL_EMAIL";
    public static final String COL_PHONE = "COL_PHONE";
    public static final String COL_BIRTHDATE = "COL_BIRTHDATE";
    public static final String COL_GENDER = "COL_GENDER";
    public static final String COL_EMAIL_VISIBLE = "COL_EMAIL_VISIBLE";
    public static final String COL_AVATAR_R_ID = "COL_AVATAR_R_ID";
    public static final String COL_AVATAR_SERVER_PATH = "COL_AVATAR_SERVER_PATH";
    public static final String COL_AVATAR_IMG_PATH = "COL_AVATAR_IMG_PATH";
    public static final String COL_SCORE = "COL_SCORE";
    public static final String COL_ELIGIBILITY_UNTIL_MILLIS = "COL_ELIGIBILITY_UNTIL_MILLIS";
    public static final String COL_IS_ACTIVATED = "COL_IS_ACTIVATED";
    public static final String COL_IS_LOGGED_ID = "COL_IS_LOGGED_ID";
    public static final String COL_IS_ADDITIONAL = "COL_IS_ADDITIONAL";
    public static final String COL_HOW_EARNED = "COL_HOW_EARNED";
    public static final String COL_POINTS = "COL_POINTS";
    public static final String COL_MSG = "COL_MSG";
    public static final String COL_TITLE = "COL_TITLE";
    public static final String COL_CARDNR = "COL_CARDNR";
    public static final String COL_MASTER_USER_ELIGIBILITY = "COL_MASTER_USER_ELIGIBILITY";
    public static final String COL_USER_SERVER_ID = "COL_USER_SERVER_ID";
    public static final String COL_PRICE_IN_POINTS = "COL_PRICE_IN_POINTS";
    public static final String COL_M_TYPE = "COL_M_TYPE";
    public static final String COL_M_NAME = "COL_M_NAME";
    public static final String COL_M_ID = "COL_M_ID";
    public static final String COL_M_R_ID = "COL_M_R_ID";
    /**
     * The primary key column is named "ID", without the COL_ prefix the other values carry.
     */
    public static final String COL_ID = "ID";

    /**
     * Opens the DB_DECTO file at DATABASE_VERSION with the default cursor factory.
     */
    public DatabaseHandler(Context context)
    {
        super(context, DB_DECTO, null, DATABASE_VERSION);
    }
    /**
     * Lets a caller choose another file name or version; a different name opens a separate
     * database built with the same schema.
     */
    public DatabaseHandler(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
    /**
     * Runs only when the database file does not exist yet, or from onUpgrade, so changes here
     * reach installed databases only through a version change. Each column fragment ends in ", "
     * except the last one before ")", and a new column must keep that pattern or the statement
     * fails to parse.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Generic name and value store; both columns are TEXT, so callers convert other types
        // themselves.
        db.execSQL("CREATE TABLE " + T_SETTINGS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME +" TEXT, "
                + COL_VALUE+" TEXT"
                + ")");
        // COL_TIME_MILLIS holds milliseconds as INTEGER, the reading value is kept as TEXT, and
        // COL_UPLOADED_TO_CLOUD is an INTEGER column because SQLite has no separate boolean type.
        db.execSQL("CREATE TABLE " + T_READINGS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_PHOTOPATH +" TEXT, "
                + COL_TIME_MILLIS+" INTEGER, "
                + COL_DATATUBE_TYPE+" TEXT, "
                + COL_DATATUBE_MAC+" TEXT, "
                + COL_DATATUBE_SERIAL+" TEXT, "
                + COL_SENSOR_TYPE+" TEXT, "
                + COL_SENSOR_SERIAL+" TEXT, "
                + COL_READING_VALUE+" TEXT, "
                + COL_UPLOADED_TO_CLOUD+" INTEGER"
                + ") ");
        // Coordinates are kept as TEXT; COL_READING_ID holds a T_READINGS ID by value only, with
        // no FOREIGN KEY clause, so deleting a reading does not remove its location row.
        db.execSQL("CREATE TABLE " + T_LOCATIONS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_LONGTITUDE+" TEXT, "
                + COL_LATITUDE+" TEXT, "
                + COL_ALTITUDE+" TEXT, "
                + COL_READING_ID+" INTEGER"
                + ") ");
        // There is no UNIQUE constraint on COL_DEVICE_SERIAL, so the same serial can be stored
        // more than once unless callers check first.
        db.execSQL("CREATE TABLE " + T_KNOWN_DEVICES + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SENSOR_NAME +" TEXT, "
                + COL_SENSOR_TYPE+" TEXT, "
                + COL_DEVICE_SERIAL+" TEXT"
                + ") ");
        // Maps a datatube serial to a display name; as with the sensor names table below, nothing
        // in the schema limits a serial to one row.
        db.execSQL("CREATE TABLE " + T_DATATUBE_NAMES + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_DATATUBE_NAME +" TEXT, "
                + COL_DATATUBE_SERIAL+" TEXT"
                + ") ");
        db.execSQL("CREATE TABLE " + T_SENSOR_NAMES + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SENSOR_NAME +" TEXT, "
                + COL_SENSOR_SERIAL+" TEXT"
                + ") ");
        // COL_CREATED_TIME is an INTEGER column, read the same way as the other millisecond
        // columns.
        db.execSQL("CREATE TABLE " + T_MEASUREMENTS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_M_NAME +" TEXT, "
                + COL_M_TYPE+" TEXT, "
                + COL_CREATED_TIME+" INTEGER"
                + ") ");
        // A room belongs to a measurement through COL_M_ID, which holds that measurement's ID.
        db.execSQL("CREATE TABLE " + T_M_ROOMS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_ROOM_NAME +" TEXT, "
                + COL_M_ID+" INTEGER"
                + ") ");
        // A point refers to its measurement (COL_M_ID), its room (COL_M_R_ID) and its reading
        // (COL_READING_ID), all by stored ID value.
        db.execSQL("CREATE TABLE " + T_M_R_POINTS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_POINT_NAME +" TEXT, "
                + COL_M_ID+" INTEGER, "
                + COL_M_R_ID+" INTEGER, "
                + COL_READING_ID+" INTEGER"
                + ") ");
        // COL_SERVER_ID keeps the server's id apart from the local autoincrement ID, so the same
        // text can be matched against server data.
        db.execSQL("CREATE TABLE " + T_TONGUETWISTERS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER_ID +" INTEGER, "
                + COL_TEXT+" TEXT, "
                + COL_LEVEL+" INTEGER, "
                + COL_LANG+" TEXT"
                + ") ");
        db.execSQL("CREATE TABLE " + T_DRUNK_TEXTS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER_ID +" INTEGER, "
                + COL_TEXT+" TEXT, "
                + COL_POINT_LEVEL+" INTEGER"
                + ") ");
        // Flags such as gender, email visibility, activation and login are INTEGER columns, and
        // COL_ELIGIBILITY_UNTIL_MILLIS holds a millisecond time.
        db.execSQL("CREATE TABLE " + T_USERS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER_ID +" INTEGER, "
                + COL_NAME+" TEXT, "
                + COL_EMAIL+" TEXT, "
                + COL_PHONE+" TEXT, "
                + COL_BIRTHDATE+" TEXT, "
                + COL_GENDER+" INTEGER, "
                + COL_EMAIL_VISIBLE+" INTEGER, "
                + COL_AVATAR_R_ID+" INTEGER, "
                + COL_AVATAR_IMG_PATH+" TEXT, "
                + COL_AVATAR_SERVER_PATH+" TEXT, "
                + COL_SCORE+" INTEGER, "
                + COL_ELIGIBILITY_UNTIL_MILLIS+" INTEGER, "
                + COL_IS_ACTIVATED+" INTEGER, "
                + COL_IS_LOGGED_ID+" INTEGER, "
                + COL_IS_ADDITIONAL+" INTEGER, "
                + COL_MASTER_USER_ELIGIBILITY+" INTEGER"
                + ")");
        // Scores are linked to a user through the server id in COL_USER_SERVER_ID, not the local
        // ID of T_USERS.
        db.execSQL("CREATE TABLE " + T_USERSCORES + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_HOW_EARNED+" TEXT, "
                + COL_POINTS+" INTEGER, "
                + COL_TIME_MILLIS+" INTEGER, "
                + COL_USER_SERVER_ID+" INTEGER"
                + ") ");
        db.execSQL("CREATE TABLE " + T_USERCREDITCARDS + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_USER_SERVER_ID +" INTEGER, "
                + COL_CARDNR+" TEXT" + ")");
        // In this table COL_SERVER_ID is the autoincrement primary key and there is no ID column,
        // so a row inserted without a server id gets the next local number in that column.
        db.execSQL("CREATE TABLE " + T_NOTIFICATIONS + "("
                + COL_SERVER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TITLE +" TEXT, "
                + COL_MSG+" TEXT" + ")");
    }
    /**
     * Ignores oldVersion and newVersion: any version change drops all fifteen tables created in
     * onCreate and rebuilds them empty. IF EXISTS keeps a drop from failing when a table is absent
     * from the old file. A new table has to be added to both lists, or it survives the drop and
     * onCreate then fails on CREATE TABLE for a name that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + T_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + T_READINGS);
        db.execSQL("DROP TABLE IF EXISTS " + T_KNOWN_DEVICES);
        db.execSQL("DROP TABLE IF EXISTS " + T_DATATUBE_NAMES);
        db.execSQL("DROP TABLE IF EXISTS " + T_SENSOR_NAMES);
        db.execSQL("DROP TABLE IF EXISTS " + T_LOCATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + T_MEASUREMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + T_M_ROOMS);
        db.execSQL("DROP TABLE IF EXISTS " + T_M_R_POINTS);
        db.execSQL("DROP TABLE IF EXISTS " + T_TONGUETWISTERS);
        db.execSQL("DROP TABLE IF EXISTS " + T_DRUNK_TEXTS);
        db.execSQL("DROP TABLE IF EXISTS " + T_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + T_USERSCORES);
        db.execSQL("DROP TABLE IF EXISTS " + T_USERCREDITCARDS);
        db.execSQL("DROP TABLE IF EXISTS " + T_NOTIFICATIONS);
        onCreate(db);
    }
}
