/*
 * Downloads the logged-in user's subscription data from the API and publishes it as one
 * ServerResponseObject in WebResponses.UserSubscriptionsResponse. ReadFromServer starts a
 * background thread running WebRequestRunnable. That runnable posts to the getusersubscriptions
 * service with the user id in the query string, reads the reply, and passes it to ParseAndSaveJson
 * when the status is 200 with message OK. ParseAndSaveJson fills three lists: active
 * subscriptions, bought subscriptions and entries associated with the user.
 * DUserManager.LoggedInUser must be set before the call, because its Server_Id is part of the URL.
 */
package WebServices.In;

import DTO.UserSubscriptions.AssociatedWithMe;
import DTO.UserSubscriptions.MyActiveSubscription;
import DTO.UserSubscriptions.MyBuyedSubscription;
import DTO.UserSubscriptions.ServerResponseObject;

import StaticVariables.WebResponses;

import Tools.DUserManager;
import Tools.Enums.QueryStringVariables;
import Tools.Enums.UrlsList;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionsReader{

    public  void ReadFromServer(){
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {
                // The user id goes in the uId query parameter, and the POST sends no body.
                URL _url = new URL(UrlsList.DectoAPIUrl+ "?"+ QueryStringVariables.ServiceName + "=getusersubscriptions"+ "&uId="+DUserManager.LoggedInUser.Server_Id);
                URLConnection connection = _url.openConnection();
                HttpsURLConnection httppost = (HttpsURLConnection) connection;

                httppost.setConnectTimeout(30000);
                httppost.setReadTimeout(90000);
                httppost.setDoInput(true);
                httppost.setDoOutput(true);
                httppost.setRequestMethod("POST");
                httppost.setRequestProperty("Content-Type", "application/json");

                // The input stream is opened before the status is read. For an error status
                // getInputStream throws, so the handler below is reached and nothing is published.
                InputStream in = new BufferedInputStream(httppost.getInputStream());
                int respCode = httppost.getResponseCode();
                String respMessage = httppost.getResponseMessage();
                StringBuffer sb = new StringBuffer();
                try {
                    int chr;
                    // Each byte read becomes one char in the buffer, with no charset decoding.
                    while ((chr = in.read()) != -1) {
                        sb.append((char) chr);
                    }
                    String reply = sb.toString();

                    if (respCode == HttpsURLConnection.HTTP_OK && respMessage != null && respMessage.length() > 0 && respMessage.toLowerCase().equals("ok") && reply.length() > 0 ) {
                        JSONObject json = new JSONObject(reply);
                        ParseAndSaveJson(json);
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch(Exception ex)
            {
                ex.getMessage();
            }
        }
    };

    private void ParseAndSaveJson(JSONObject json)
    {
        // A reply with an error key leaves UserSubscriptionsResponse unchanged.
        if(!json.has("error")) {
            ServerResponseObject serverResponseObject = new ServerResponseObject();
            try {
                // All three arrays are required; a missing one throws and sets the response to
                // null.
                JSONArray myactivesubscriptions = json.getJSONArray("myactivesubscriptions");

                for (int i = 0; i < myactivesubscriptions.length(); i++) {
                    JSONObject subscr = myactivesubscriptions.getJSONObject(i);

                    MyActiveSubscription mas = new MyActiveSubscription();
                    // Dates are kept as the strings the server sent, with no parsing.
                    mas.id = subscr.getLong("id");
                    mas.startDate = subscr.getString("start_date");
                    mas.EndDate = subscr.getString("end_date");
                    mas.Code = subscr.getString("code");
                    mas.subscription_id = subscr.getLong("subscription_id");

                    serverResponseObject.MyActiveSubscriptionList.add(mas);
                }

                JSONArray mybuyedsubscriptions = json.getJSONArray("mybuyedsubscriptions");
                for (int i = 0; i < mybuyedsubscriptions.length(); i++) {
                    JSONObject subscr = mybuyedsubscriptions.getJSONObject(i);

                    MyBuyedSubscription mabs = new MyBuyedSubscription();
                    mabs.Id = subscr.getLong("id");
                    mabs.BuyedDate = subscr.getString("buyed_date");
                    mabs.Code = subscr.getString("code");
                    mabs.SubscriptionId = subscr.getLong("subscription_id");
                    mabs.userEmail = subscr.getString("user_email");
                    mabs.IsActivated = subscr.getBoolean("is_activated");

                    serverResponseObject.MyBuyedSubscriptionList.add(mabs);
                }

                JSONArray associatedwithme = json.getJSONArray("associatedwithme");
                for (int i = 0; i < associatedwithme.length(); i++) {
                    JSONObject subscr = associatedwithme.getJSONObject(i);

                    AssociatedWithMe awm = new AssociatedWithMe();
                    awm.MainUser = subscr.getString("main_user");
                    awm.AdditionalUserEmail = subscr.getString("additional_email");
                    awm.EndDate = subscr.getString("end_date");
                    serverResponseObject.AssociatedWithMeList.add(awm);
                }
                // The object is published only after all three arrays parsed, so readers never see
                // a partly filled one.
                WebResponses.UserSubscriptionsResponse = serverResponseObject;
            }
            catch (JSONException e)
            {
                // null marks a failed parse, which replaces any earlier value.
                WebResponses.UserSubscriptionsResponse = null;
                e.printStackTrace();
            }
        }
    }
}
