/*
 * Sends user requests to the API address UrlsList.DectoAPIUrl. Each public method fills one
 * JSONObject whose "messageType" names the server operation and whose other keys carry its
 * arguments, then posts it as bytes through a new WebRequestBuilder. Send does the posting for
 * every method but the registration, which posts itself so it can pass the reply to UsersReader. A
 * JSON error while filling is only printed, so the request still goes out with the keys put before
 * it. No method tells its caller whether the server accepted the request.
 */
package WebServices.Out;

import Models.CreditCard;
import Models.User;

import Tools.Enums.Score;
import Tools.Enums.UrlsList;

import WebServices.In.UsersReader;
import WebServices.WebRequestBuilder;

import org.json.JSONObject;

/**
 * Every call starts a background thread and returns at once. Only the registration reads the
 * reply; the others are fire-and-forget.
 */
public class UserInfoSender
{
    /**
     * The reply is the same as a login's, so the new user lands in DUserManager.LoggedInUser, or
     * the server's error in DectoStatic.ErrorFromServer.
     */
    public static void RegisterNewUserToCloud(final String email, final String pwd)
    {
        // email and pwd are final so the anonymous Runnable can capture them, and all network work
        // happens on this new thread, off the calling one.
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsRegisterRequest = new JSONObject();
                try
                {
                    jsRegisterRequest.put("messageType", "app_register_user");
                    jsRegisterRequest.put("email", email);
                    jsRegisterRequest.put("pwd", pwd);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // String.getBytes() uses the platform's default charset, so that charset decides
                // the bytes of non-ASCII e-mails or passwords.
                byte[] data = jsRegisterRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                String response = webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
                // Parsing runs on this thread, so code that reads LoggedInUser or ErrorFromServer
                // must wait for it. The return of RegisterNewUserToCloud says nothing about
                // whether parsing has happened.
                UsersReader.ParseJsonAndSaveUser(response);
            }
        });
        webThread.start();
    }

    /**
     * Sends the profile fields the server keeps. Null strings go out as "".
     */
    public static void SendUpdatedLoggedInUserParams(final User user)
    {
        // The user's fields are read when the thread runs, not when this method is called, so
        // changes made in between go out too.
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsUpdateUserRequest = new JSONObject();
                try
                {
                    jsUpdateUserRequest.put("messageType", "app_update_user");
                    jsUpdateUserRequest.put("userserverId", user.Server_Id);
                    jsUpdateUserRequest.put("name", NotNull(user.Name));
                    jsUpdateUserRequest.put("email", NotNull(user.Email));
                    jsUpdateUserRequest.put("phone", NotNull(user.PhoneNumber));
                    jsUpdateUserRequest.put("birthdate", NotNull(user.DateOfBirth));
                    jsUpdateUserRequest.put("gender", user.Gender);
                    // The flag is sent as a number; for example true becomes "emailvisible": 1.
                    jsUpdateUserRequest.put("emailvisible", user.EmailVisible ? 1 : 0);
                    jsUpdateUserRequest.put("avatarRid", user.AvatarRecourceId);
                    // A null Uri is sent as "" like the NotNull strings; otherwise its toString
                    // form is sent.
                    jsUpdateUserRequest.put("avatarImgPath", user.AvatarImageUri != null ? user.AvatarImageUri.toString() : "");
                    jsUpdateUserRequest.put("avatarServerPath", NotNull(user.AvatarServerPath));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Send(jsUpdateUserRequest);
            }
        });
        webThread.start();
    }

    /**
     * A null user sends nothing.
     */
    public static void LogoutUser(final User user)
    {
        // Checked before the thread is made, so a null user starts no thread.
        if (user == null) return;
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsLogoutRequest = new JSONObject();
                try
                {
                    jsLogoutRequest.put("messageType", "app_logout_user");
                    jsLogoutRequest.put("userserverId", user.Server_Id);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Send(jsLogoutRequest);
            }
        });
        webThread.start();
    }

    /**
     * Reports the user's activation and login flags under the user's server id, read when the
     * thread runs.
     */
    public static void SetStatus(final User user)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsStatusRequest = new JSONObject();
                try
                {
                    jsStatusRequest.put("messageType", "app_set_user_status");
                    jsStatusRequest.put("userserverId", user.Server_Id);
                    jsStatusRequest.put("isActive", user.Is_Activated);
                    jsStatusRequest.put("isLoggedIn", user.Is_LoggedIn);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Send(jsStatusRequest);
            }
        });
        webThread.start();
    }

    /**
     * Points may be negative; the server adds them to the user's total.
     */
    public static void AddUserScore(final Score score)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsScoreRequest = new JSONObject();
                try
                {
                    // The user is named by the score's own User_Server_Id, so a score can be sent
                    // without a User object.
                    jsScoreRequest.put("messageType", "app_add_user_score");
                    jsScoreRequest.put("userserverId", score.User_Server_Id);
                    jsScoreRequest.put("points", score.Points);
                    jsScoreRequest.put("howEarned", NotNull(score.How_Earned));
                    jsScoreRequest.put("earnedTimeMillis", score.EarnedTimeMillis);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Send(jsScoreRequest);
            }
        });
        webThread.start();
    }

    /**
     * Every card field is sent as a string, with null fields sent as "".
     */
    public static void AddCreditCard(final CreditCard card)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsCardRequest = new JSONObject();
                try
                {
                    jsCardRequest.put("messageType", "app_add_credit_card");
                    jsCardRequest.put("userserverId", card.User_Server_Id);
                    jsCardRequest.put("cardnr", NotNull(card.CardNR));
                    jsCardRequest.put("cvv", NotNull(card.CVV));
                    jsCardRequest.put("month", NotNull(card.Month));
                    jsCardRequest.put("year", NotNull(card.Year));
                    jsCardRequest.put("owner", NotNull(card.Owner));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Send(jsCardRequest);
            }
        });
        webThread.start();
    }

    /**
     * Runs on the caller's background thread; the reply is not used.
     */
    private static void Send(JSONObject request)
    {
        // Same encoding as the registration: the JSON text in the platform's default charset.
        byte[] data = request.toString().getBytes();
        // A new builder per call, so sends running on different threads never share one.
        WebRequestBuilder webRequest = new WebRequestBuilder();
        webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
    }

    /**
     * Keeps optional fields in the request, because org.json's put with a null value removes the
     * key instead of storing it.
     */
    private static String NotNull(String value)
    {
        return value != null ? value : "";
    }
}
