/*
 * Logs in or refreshes the current user through the API, then copies the returned profile into
 * DUserManager.LoggedInUser and the local users table. GetUserForLogin has two forms, one taking
 * email and password and one taking email only; it and RefreshUser each post a request on a new
 * thread and pass the reply to ParseJsonAndSaveUser. That method reuses the stored User with the
 * same server id when one exists, overwrites its fields and saves it. RefreshUser then calls
 * GetPartnerLogoForUser to copy the partner logo URL into AllStaticVariables. Results reach
 * callers only through these shared fields and DectoStatic.ErrorFromServer.
 */
package WebServices.In;

import DB.T_UsersHandler;

import DTO.UserThemeDto;

import GarteZo.DectoStatic;

import Models.User;

import StaticVariables.AllStaticVariables;

import Tools.DUserManager;
import Tools.Enums.UrlsList;

import WebServices.WebRequestBuilder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.raldario.app.full.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersReader{
    /**
     * Returns at once; the login result appears later in DUserManager.LoggedInUser or
     * DectoStatic.ErrorFromServer.
     */
    public static void GetUserForLogin(final String email, final String pwd) {
        Thread webThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("messageType", "app_login_user");
                    jsonParam.put("email", email);
                    jsonParam.put("pwd", pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] data = jsonParam.toString().getBytes();
                String response = new WebRequestBuilder().GetResponse(UrlsList.DectoAPIUrl, data);
                ParseJsonAndSaveUser(response);
            }
        });
        webThread.start();
    }

    /**
     * Same flow as the email and password form, but it sends only the email, with a different
     * message type.
     */
    public static void GetUserForLogin(final String email) {
        Thread webThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("messageType", "app_login_user_firebase");
                    jsonParam.put("email", email);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] data = jsonParam.toString().getBytes();
                String response = new WebRequestBuilder().GetResponse(UrlsList.DectoAPIUrl, data);
                ParseJsonAndSaveUser(response);
            }
        });
        webThread.start();
    }

    /**
     * Requires LoggedInUser to be set, since its Server_Id identifies the user to refresh.
     */
    public void RefreshUser()
    {
        Thread webThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("messageType", "app_refresh_user");
                    jsonParam.put("userId", DUserManager.LoggedInUser.Server_Id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] data = jsonParam.toString().getBytes();
                String response = new WebRequestBuilder().GetResponse(UrlsList.DectoAPIUrl, data);
                ParseJsonAndSaveUser(response);
                // Runs after ParseJsonAndSaveUser on the same thread, so the logo URL it copies is
                // the one just parsed.
                GetPartnerLogoForUser();
            }
        });
        webThread.start();
    }

    public static void ParseJsonAndSaveUser(String response_json){
        if (response_json != null) {
            try {
                // A plain-text technical error reply is dropped before JSON parsing, leaving
                // LoggedInUser and ErrorFromServer unchanged.
                if (response_json.contains("Technical error") ) {
                    return;
                }
                JSONObject json = new JSONObject(response_json);
                if (json.has("error")) {
                    String error = json.getString("error");
                    // An empty error value is ignored and parsing continues, which then requires a
                    // user object.
                    if (error != null && error.length() > 0) {
                        DectoStatic.ErrorFromServer = error;
                        return;
                    }
                }

                JSONObject user = json.getJSONObject("user");

                T_UsersHandler uh = new T_UsersHandler(DectoStatic.MainContext);
                // Reusing the stored User keeps any fields that the server reply does not set.
                User user1 = uh.GetByServerID(user.getLong("serverId"));
                // LoggedInUser is replaced before the other fields are read. If a later field is
                // missing, the fields set so far remain, and the save below still runs once
                // Server_Id is positive.
                DUserManager.LoggedInUser = user1 == null ? new User() : user1;
                DUserManager.LoggedInUser.Server_Id = user.getLong("serverId");
                DUserManager.LoggedInUser.Name = user.getString("name");
                DUserManager.LoggedInUser.Email = user.getString("email");
                DUserManager.LoggedInUser.PhoneNumber = user.getString("phone");
                DUserManager.LoggedInUser.DateOfBirth = user.getString("birthdate");
                DUserManager.LoggedInUser.Gender = user.getInt("gender");
                // Only the value 1 means visible; any other number means hidden.
                DUserManager.LoggedInUser.EmailVisible = user.getInt("emailvisible") == 1 ? true : false;
                DUserManager.LoggedInUser.AvatarRecourceId = user.getInt("avatarRid");
                // A zero resource id falls back to the avatar_bull drawable, so AvatarRecourceId
                // is never 0 after this step.
                if (DUserManager.LoggedInUser.AvatarRecourceId == 0) {
                    DUserManager.LoggedInUser.AvatarRecourceId = R.drawable.avatar_bull;
                }
                DUserManager.LoggedInUser.IsAddtionalUser = user.getBoolean("isAdditional");
                // An empty path string leaves the previous avatar value in place rather than
                // clearing it.
                if (user.getString("avatarImgPath").length() > 0) {
                    DUserManager.LoggedInUser.AvatarImageUri = Uri.parse(user.getString("avatarImgPath"));
                }
                if (user.getString("avatarServerPath").length() > 0) {
                    DUserManager.LoggedInUser.AvatarServerPath = user.getString("avatarServerPath");
                }
                // Themes are rebuilt from scratch only when the key is present; otherwise the
                // existing list is kept.
                if(user.has("user_themes"))
                {
                    DUserManager.LoggedInUser.themes = new ArrayList<UserThemeDto>();
                    JSONArray ja = user.getJSONArray("user_themes");
                    for(int i=0;i<ja.length();i++)
                    {
                        UserThemeDto dto = new UserThemeDto();
                        dto.theme_name = ja.getJSONObject(i).getString("theme_name");
                        DUserManager.LoggedInUser.themes.add(dto);
                    }
                }
                DUserManager.LoggedInUser.Score = user.getLong("score");

                // Both eligibility values are kept as the long millisecond counts the server
                // sends.
                DUserManager.LoggedInUser.EligableUntilTimemillis = user.getLong("eligibilityMillis");
                DUserManager.LoggedInUser.Is_Activated = user.getBoolean("isActive");
                DUserManager.LoggedInUser.Is_LoggedIn = user.getBoolean("isLoggedIn");
                DUserManager.LoggedInUser.MasterUserEligibility = user.getLong("MasterUserEligibilityMillis");
                if(user.has("partner_logo_url")) {
                    DUserManager.LoggedInUser.UserCodePartnerLogoUrl = user.getString("partner_logo_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This also runs after a caught JSON error, so whatever fields were parsed get saved;
            // the early returns for error replies skip it.
            if (DUserManager.LoggedInUser != null && DUserManager.LoggedInUser.Server_Id > 0) {
                T_UsersHandler UserHandler = new T_UsersHandler(DectoStatic.MainContext);
                UserHandler.SaveOrUpdateByServerID(DUserManager.LoggedInUser);
            }

        }
    }

    /**
     * The URL is copied only when none is set yet, so a value already in AllStaticVariables is
     * never overwritten.
     */
    public static void GetPartnerLogoForUser() {

        Thread webThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(AllStaticVariables.UserCodePartnerLogoUrl == null  && DUserManager.LoggedInUser != null) {
                    AllStaticVariables.UserCodePartnerLogoUrl = DUserManager.LoggedInUser.UserCodePartnerLogoUrl;
                }
            }
        });
        webThread.start();
    }

    //income src is the image URL
    private static Bitmap getBitmapFromURL(String src) {
        // Chooses HttpsURLConnection or HttpURLConnection by the https: prefix. Any failure, such
        // as a malformed URL or a failed connection, returns null, and decodeStream also gives
        // null for data it cannot decode.
        try {
            Bitmap myBitmap = null;
            URL url = new URL(src);
            InputStream input = null;
            if(src.startsWith("https:"))
            {
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                 input = connection.getInputStream();
            }
            else
            {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                 input = connection.getInputStream();
            }
             myBitmap = BitmapFactory.decodeStream(input);
            Log.e("Bitmap","returned");
            return myBitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
