/*
 * Loads the subscription plans from the API on a background thread into a shared static list and
 * reports completion through a static callback. ReadFromServer clears the list and the loaded flag
 * before starting the thread. The thread posts with the service name in the query string and reads
 * the reply character by character. It parses the reply only for a 200 "OK" status with a
 * non-empty body. ParseAndSaveJson sets the global subscriptions-active flag, refills the list and
 * sets SubscriptionsLoaded last, so that flag, not the callback, shows whether the list is
 * complete.
 */
package WebServices.In;

import Resources.Subscription;

import StaticVariables.Lists;

import Tools.Enums.QueryStringVariables;
import Tools.Enums.UrlsList;
import Tools.SubscriptionManager;

import WebServices.RequestCompleted;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsReader {
    /**
     * Static and shared by every instance. It is read when the request finishes, so a caller that
     * wants the result must set it before calling ReadFromServer.
     */
    public static RequestCompleted callback;
    /**
     * Set to true only after every entry has parsed; each new read resets it.
     */
    public static boolean SubscriptionsLoaded = false;
    public void ReadFromServer(){
        // Cleared before the thread starts, so readers never see an old list mixed with a new one.
        Lists.allSubscriptionses.clear();
        SubscriptionsLoaded = false;
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {
                URL _url = new URL(UrlsList.DectoAPIUrl + "?" + QueryStringVariables.ServiceName + "=getsubscriptions"); // Create a URL object holding our url
                URLConnection connection = _url.openConnection(); // Create a connection from the URL object
                HttpsURLConnection httppost = (HttpsURLConnection) connection; // Downcast to a HTTP connection

                httppost.setConnectTimeout(30000); // 30 seconds timeout in milliseconds
                httppost.setReadTimeout(90000); // 90 seconds timeout in milliseconds
                httppost.setDoInput(true); // Allow inputs
                httppost.setDoOutput(true); // Allow outputs
                httppost.setRequestMethod("POST"); // Set HTTP method as POST
                httppost.setRequestProperty("Content-Type", "application/json"); // Set content type

                InputStream in = new BufferedInputStream(httppost.getInputStream());
                int respCode = httppost.getResponseCode();
                String respMessage = httppost.getResponseMessage();

                StringBuffer sb = new StringBuffer();

                //reads the response buffer to end.
                try {

                    // Decodes UTF-8 one character at a time until read returns -1. The buffered
                    // stream underneath keeps this from becoming one network read per character.
                    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                    while (true) {
                        int chr = reader.read();
                        if (chr == -1) {
                            break;
                        }
                        sb.append((char) chr);
                    }

                    String reply = sb.toString();

                    // If this check fails, the list stays empty, yet the finally block below still
                    // reports "ok".
                    if (respCode == 200 && respMessage != null && respMessage.length() > 0 && respMessage.toLowerCase().equals("ok") && reply.length() > 0)
                    {
                        //creates json object
                        JSONObject json = new JSONObject(reply);
                        //parse it and keep the subscriptions in the static list.
                        ParseAndSaveJson(json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs once the stream is open, whatever the parse outcome, so "ok" means only
                    // that the server answered.
                    if(callback != null)
                    {
                        callback.Completed("getsubscriptions","","ok");
                    }
                    in.close();
                }
            }catch(Exception ex){
                ex.getMessage();
                // Reached when opening the connection, sending the request or an error status
                // fails before the stream opens. The callback then gets the text "Cannot access
                // server."
                if(callback != null)
                {
                    callback.Completed("getsubscriptions","","Cannot access server.");
                }
            }
        }
    };

    private void ParseAndSaveJson(JSONObject json) {

        try {
            // Set before the array is read, so it keeps its new value even when a later entry
            // fails.
            SubscriptionManager.IsSubscriptionsActive = json.getBoolean("subscriptionsActive");

            JSONArray texts = json.getJSONArray("subscriptions");
            // If parsing fails mid-loop, the entries added so far stay in the list and
            // SubscriptionsLoaded stays false.
            Lists.allSubscriptionses.clear();
            for (int i = 0; i < texts.length(); i++) {
                JSONObject text = texts.getJSONObject(i);
                Subscription subscription = new Subscription();
                subscription.Name = text.getString("name");
                subscription.Price = text.getString("price");
                // Only a price of exactly "0" becomes empty; "0.00" or " 0" is kept as it is.
                if(subscription.Price.equals("0"))
                {
                    subscription.Price = "";
                }
                subscription.Products_Count = text.getInt("productscount");
                subscription.AdditionalUSersCount = text.getInt("additional_users_count");
                subscription.Server_Id = text.getInt("id");
                subscription.PriceInPoints = text.getString("priceinpoints");
                if(subscription.PriceInPoints.equals("0"))
                {
                    subscription.PriceInPoints = "";
                }
                Lists.allSubscriptionses.add(subscription);
            }
            SubscriptionsLoaded = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
