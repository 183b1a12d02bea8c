/*
 * Holds the logged-in User in one static field, loads it from the local database through
 * T_UsersHandler, and pairs each local change with a call that sends the change to the server.
 * InitUser loads the first stored user, marks it logged in and reports that status, then fetches
 * the user's active alcohol goal in the background. Login asks the server for a user only when
 * none is stored locally. Several methods read LoggedInUser without a null check, so InitUser or a
 * login must have set it first.
 */
package Tools;

import DB.T_UsersHandler;

import DTO.UserAlcoGoalDto;

import GarteZo.DectoStatic;

import Models.CreditCard;
import Models.User;

import Tools.Enums.Score;

import WebServices.In.UsersReader;
import WebServices.OnRequestCompleted;
import WebServices.Out.UserInfoSender;
import WebServices.Request;
import WebServices.WebRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DUserManager {

    /**
     * Null when no user is stored locally and after Logout. Every method here reads or writes it.
     */
    public static User LoggedInUser;
    /**
     * Built once, with whatever DectoStatic.MainContext holds when this class is first used.
     */
    private static T_UsersHandler UserHandler = new T_UsersHandler(DectoStatic.MainContext);

    /**
     * The order matters: SetUserStatus does nothing for a null user, and the goal download is
     * started only when a user was loaded.
     */
    public static void InitUser(){
        LoggedInUser = UserHandler.GetFirst();
        SetUserStatus(true);
        if (LoggedInUser != null) downloadUserActiveGoal();
    }

    private static void downloadUserActiveGoal(){
        new WebRequest(new Request() {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getBodyJson() {
                // POST body with the message type and the user's server id. If building it throws,
                // null is returned.
                String json = null;
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("messageType", "app_get_user_alco_goals");
                    jobj.put("userServerId", LoggedInUser.Server_Id);
                    json = jobj.toString();
                }catch (Exception ex){

                }
                return json;
            }
        }, new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String response, Request request){
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray goals = jobj.getJSONArray("user_alco_goals");

                    for (int i = 0; i < goals.length(); i++){
                        JSONObject jGoal = goals.getJSONObject(i);
                        // A goal without a "done" key counts as not done. Each such goal replaces
                        // ActiveAlcoGoal, so when several qualify the last one in the array wins.
                        if(!jGoal.has("done") || !jGoal.getBoolean("done")){
                            LoggedInUser.ActiveAlcoGoal = new UserAlcoGoalDto();

                            LoggedInUser.ActiveAlcoGoal.id = jGoal.getLong("id");
                            LoggedInUser.ActiveAlcoGoal.user_server_id = jGoal.getLong("user_server_id");
                            LoggedInUser.ActiveAlcoGoal.sober_days = jGoal.getInt("sober_days");
                            // optBoolean gives false when the key is missing.
                            LoggedInUser.ActiveAlcoGoal.done = jGoal.optBoolean("done");
                            LoggedInUser.ActiveAlcoGoal.succeed = jGoal.getBoolean("succeed");
                        }
                    }


                }catch (Exception ex)
                {

                }

            }
        }).execute("background");
    }

    /**
     * Saves locally, matched by server ID, then sends the updated values to the server.
     */
    public static void SaveLoggedInUser(){
        UserHandler.SaveOrUpdateByServerID(LoggedInUser);
        UserInfoSender.SendUpdatedLoggedInUserParams(LoggedInUser);
    }

    public static void Register(String email, String pwd){
        UserInfoSender.RegisterNewUserToCloud(email, pwd);
    }

    /**
     * A user already stored locally takes priority, and the password is then not used.
     */
    public static void Login(String email, String pwd){
        InitUser();
        if(LoggedInUser == null) {
            UsersReader.GetUserForLogin(email, pwd);
        }
    }

    public static void Login(String email){
        InitUser();
        if(LoggedInUser == null) {
            UsersReader.GetUserForLogin(email);
        }
    }

    public static void ReloadUserFromServer(){
        UsersReader ur = new UsersReader();
        ur.RefreshUser();
    }

    /**
     * Both calls run before the field is set to null, because each one uses the user object.
     */
    public static void Logout(){
        UserHandler.DeleteUserFromLocalDb(LoggedInUser);
        UserInfoSender.LogoutUser(LoggedInUser);
        LoggedInUser = null;
    }

    /**
     * Records a timestamped score entry, adds the points to the user's running total, saves the
     * user, and sends the entry to the server. LoggedInUser must not be null.
     */
    public static void AddScoreToUser(int score, String howEarned){
        Score newscore = new Score();
        newscore.How_Earned = howEarned;
        newscore.Points = score;
        newscore.EarnedTimeMillis = System.currentTimeMillis();
        newscore.User_Server_Id = LoggedInUser.Server_Id;
        UserHandler.SaveUserScore(newscore);

        LoggedInUser.Score += score;
        UserHandler.SaveOrUpdateByServerID(LoggedInUser);
        WebServices.Out.UserInfoSender.AddUserScore(newscore);
    }

    /**
     * False when there is no user, no friends list, or an empty list.
     */
    private static Boolean HasFriends(){
        if(LoggedInUser != null && LoggedInUser.Friends != null){
            return LoggedInUser.Friends.size() > 0;
        }
        return false;
    }

    /**
     * Builds a new handler on each call and needs LoggedInUser to be set.
     */
    public static Boolean HasCreditCards(){
        T_UsersHandler uh = new T_UsersHandler(DectoStatic.MainContext);
        ArrayList<CreditCard> cards = uh.GetAllCreditCards(LoggedInUser.Server_Id);
        if (cards.size() > 0)
            return true;
        return false;
    }

    /**
     * Starts from a blank User and replaces it only on a strictly higher Score, so for scores 5,
     * 9, 9 the first 9 wins. If no friend beats the blank User's Score, that blank User is
     * returned. The method returns null only when there is no user or no friends.
     */
    public static User GetHighestScoreFriend(){
        User friend = null;
        if(LoggedInUser != null && HasFriends()){
            friend = new User();
            for (int i = 0; i < LoggedInUser.Friends.size(); i++){
                if (LoggedInUser.Friends.get(i).Score > friend.Score){
                    friend = LoggedInUser.Friends.get(i);
                }
            }
        }
        return friend;
    }

    /**
     * Does nothing, and sends nothing, when no user is logged in.
     */
    public static void SetUserStatus(boolean loggedIn){
        if (LoggedInUser != null) {
            LoggedInUser.Is_LoggedIn = loggedIn;
            UserInfoSender.SetStatus(LoggedInUser);
        }
    }

    /**
     * Sends the card to the server before storing it locally.
     */
    public static void AddCreditCard(CreditCard card){
        WebServices.Out.UserInfoSender.AddCreditCard(card);
        UserHandler.AddUserCreditCard(card);
    }
}
