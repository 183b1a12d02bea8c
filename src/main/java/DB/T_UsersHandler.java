/*
 * Stores user profiles in T_USERS, plus score history in T_USERSCORES and masked card entries in
 * T_USERCREDITCARDS, the latter two keyed by the user's server ID. Users are saved by server ID
 * and read back either by server ID or as the first row. They are mapped column by column by
 * index, with booleans stored as 1 or 0 and the avatar URI stored as text. On a normal return each
 * method has closed the connection it opened.
 */
package DB;

import Models.CreditCard;
import Models.User;

import Tools.Enums.Score;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class T_UsersHandler extends DatabaseHandler {
    public T_UsersHandler(Context context) {
        super(context);
    }

    /**
     * A row with the same server ID is updated; otherwise a new row is inserted and user.Id is set
     * to its ID, or -1 on failure. The update path leaves user.Id as passed.
     */
    public User SaveOrUpdateByServerID(User user) {
        ContentValues values = new ContentValues();

        values.put("COL_SERVER_ID", user.Server_Id);
        values.put("COL_NAME", user.Name);
        values.put("COL_EMAIL", user.Email);
        values.put("COL_PHONE", user.PhoneNumber);
        values.put("COL_BIRTHDATE", user.DateOfBirth);
        values.put("COL_GENDER", user.Gender);
        values.put("COL_EMAIL_VISIBLE", user.EmailVisible ? 1 : 0);
        values.put("COL_AVATAR_R_ID", user.AvatarRecourceId);
        // A null AvatarImageUri is stored as NULL, which GetByServerID reads back as an unset URI.
        values.put("COL_AVATAR_IMG_PATH", user.AvatarImageUri != null ? user.AvatarImageUri.toString() : null);
        values.put("COL_AVATAR_SERVER_PATH", user.AvatarServerPath);
        values.put("COL_SCORE", user.Score);
        values.put("COL_ELIGIBILITY_UNTIL_MILLIS", user.EligableUntilTimemillis);
        values.put("COL_IS_ACTIVATED", user.Is_Activated ? 1 : 0);
        values.put("COL_IS_LOGGED_ID", user.Is_LoggedIn ? 1 : 0);
        values.put("COL_IS_ADDITIONAL", user.IsAddtionalUser ? 1 : 0);
        values.put("COL_MASTER_USER_ELIGIBILITY", user.MasterUserEligibility);

        User existing_user = GetByServerID(user.Server_Id);

        SQLiteDatabase db = this.getWritableDatabase();

        if (existing_user == null) {
            long id = db.insert("T_USERS", null, values);
            user.Id = id;
        } else {
            db.update("T_USERS", values, "ID=?", new String[]{String.valueOf(existing_user.Id)});
        }

        db.close();

        return user;
    }

    public User GetByServerID(long serverId) {
        SQLiteDatabase dbUser = this.getWritableDatabase();

        Cursor cursorUser = dbUser.rawQuery("SELECT * FROM T_USERS WHERE COL_SERVER_ID= " + serverId, null);

        // A fresh User is filled from the first row with this server ID, and the boolean columns
        // become true only when they equal 1.
        User user = new User();

        if (cursorUser != null) {
            if (cursorUser.moveToFirst()) {
                user.Id = cursorUser.getLong(0);
                user.Server_Id = cursorUser.getLong(1);
                user.Name = cursorUser.getString(2);
                user.Email = cursorUser.getString(3);
                user.PhoneNumber = cursorUser.getString(4);
                user.DateOfBirth = cursorUser.getString(5);
                user.Gender = cursorUser.getInt(6);
                user.EmailVisible = cursorUser.getInt(7) == 1;
                user.AvatarRecourceId = cursorUser.getInt(8);

                String avatarUri = cursorUser.getString(9);
                // Null or empty text leaves AvatarImageUri unset, so Uri.parse is never given an
                // empty string.
                if (avatarUri != null && avatarUri.length() > 0) {
                    user.AvatarImageUri = Uri.parse(avatarUri);
                }

                user.AvatarServerPath = cursorUser.getString(10);
                user.Score = cursorUser.getLong(11);
                user.EligableUntilTimemillis = cursorUser.getLong(12);
                user.Is_Activated = cursorUser.getInt(13) == 1;
                user.Is_LoggedIn = cursorUser.getInt(14) == 1;
                user.IsAddtionalUser = cursorUser.getInt(15) == 1;
                user.MasterUserEligibility = cursorUser.getLong(16);
            }
        }

        cursorUser.close();
        dbUser.close();

        // A non-positive Id after the read is treated as "no match", and null is returned.
        if (user.Id <= 0) {
            user = null;
        }

        return user;
    }

    /**
     * Without ORDER BY, "first" is whichever row SQLite yields first. An empty table returns null
     * through the Id check below.
     */
    public User GetFirst() {
        SQLiteDatabase dbUser = this.getWritableDatabase();

        Cursor cursorUser = dbUser.rawQuery("SELECT * FROM T_USERS", null);

        User user = new User();

        if (cursorUser != null) {
            if (cursorUser.moveToFirst()) {
                user.Id = cursorUser.getLong(0);
                user.Server_Id = cursorUser.getLong(1);
                user.Name = cursorUser.getString(2);
                user.Email = cursorUser.getString(3);
                user.PhoneNumber = cursorUser.getString(4);
                user.DateOfBirth = cursorUser.getString(5);
                user.Gender = cursorUser.getInt(6);
                user.EmailVisible = cursorUser.getInt(7) == 1;
                user.AvatarRecourceId = cursorUser.getInt(8);

                String avatarUri = cursorUser.getString(9);
                if (avatarUri != null && avatarUri.length() > 0) {
                    user.AvatarImageUri = Uri.parse(avatarUri);
                }

                user.AvatarServerPath = cursorUser.getString(10);
                user.Score = cursorUser.getLong(11);
                user.EligableUntilTimemillis = cursorUser.getLong(12);
                user.Is_Activated = cursorUser.getInt(13) == 1;
                user.Is_LoggedIn = cursorUser.getInt(14) == 1;
                user.IsAddtionalUser = cursorUser.getInt(15) == 1;
                user.MasterUserEligibility = cursorUser.getLong(16);

            }
        }

        cursorUser.close();
        dbUser.close();

        if (user.Id <= 0) {
            user = null;
        }

        return user;
    }

    /**
     * A null user is ignored, and errors are printed rather than rethrown, so callers cannot tell
     * whether the delete happened.
     */
    public void DeleteUserFromLocalDb(User user) {
        try {
            if (user != null) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete("T_USERS", "ID=?", new String[]{String.valueOf(user.Id)});
                db.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Appends one score row per call; saving the same score twice stores two rows.
     */
    public void SaveUserScore(Score score) {
        ContentValues values = new ContentValues();
        values.put("COL_HOW_EARNED", score.How_Earned);
        values.put("COL_POINTS", score.Points);
        values.put("COL_TIME_MILLIS", score.EarnedTimeMillis);
        values.put("COL_USER_SERVER_ID", score.User_Server_Id);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("T_USERSCORES", null, values);
        db.close();
    }

    /**
     * Returns the given user's scores newest first by COL_TIME_MILLIS, or an empty list when there
     * are none.
     */
    public ArrayList<Score> GetAllUserScores(long userServerId) {
        ArrayList<Score> scorees = new ArrayList<Score>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM T_USERSCORES WHERE COL_USER_SERVER_ID=" + userServerId + " ORDER BY COL_TIME_MILLIS DESC", null);
        // looping through all rows and adding to list
        while (cursor.moveToNext()) {
            Score score = new Score();

            score.Id = cursor.getLong(0);
            score.How_Earned = cursor.getString(1);
            score.Points = cursor.getInt(2);
            score.EarnedTimeMillis = cursor.getLong(3);
            score.User_Server_Id = cursor.getLong(4);

            scorees.add(score);
        }

        cursor.close();
        db.close();

        return scorees;
    }

    public void AddUserCreditCard(CreditCard card) {
        ContentValues values = new ContentValues();
        values.put("COL_USER_SERVER_ID", card.User_Server_Id);
        // Only the last four characters are kept. For example, "1234567812345678" is stored as
        // "xxxx-xxxx-xxxx-5678". A CardNR shorter than four characters makes substring throw
        // before any database is opened.
        values.put("COL_CARDNR", "xxxx-xxxx-xxxx-" + card.CardNR.substring(card.CardNR.length() - 4));

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("T_USERCREDITCARDS", null, values);
        db.close();
    }

    public void DeleteCreditCard(CreditCard card) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("T_USERCREDITCARDS", "ID=?", new String[]{String.valueOf(card.Id)});
        db.close();
    }

    /**
     * The returned cards carry the masked text in CardNR, not the full number that was passed to
     * AddUserCreditCard.
     */
    public ArrayList<CreditCard> GetAllCreditCards(long userServerId) {
        ArrayList<CreditCard> cards = new ArrayList<CreditCard>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM T_USERCREDITCARDS WHERE COL_USER_SERVER_ID=" + userServerId, null);
        // looping through all rows and adding to list
        while (cursor.moveToNext()) {
            CreditCard card = new CreditCard();

            card.Id = cursor.getLong(0);
            card.User_Server_Id = cursor.getLong(1);
            card.CardNR = cursor.getString(2);

            cards.add(card);
        }

        cursor.close();
        db.close();

        return cards;
    }

}
