/*
 * Asks the server for a Braintree client token on a background thread and hands the outcome to
 * shared state. GetClientToken posts a fixed JSON message and reduces the reply with
 * ParseResponse. It then stores the result in SubscriptionManager.ServerResponseMessage, raises
 * RequestComplete and finally notifies the optional callback.
 */
package WebServices.Out;

import Tools.Enums.UrlsList;
import Tools.SubscriptionManager;

import WebServices.RequestCompleted;
import WebServices.WebRequestBuilder;

import org.json.JSONObject;

@Deprecated
public class BraintreeService
{
    /**
     * Static and shared by every call. It is read only once the reply has arrived, so a listener
     * must be assigned by then to be notified.
     */
    public static RequestCompleted callback;

    public static void GetClientToken()
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsonParam = new JSONObject();
                try
                {
                    jsonParam.put("messageType", "app_braintree_getclienttoken");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsonParam.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                String responseJson = webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
                // The message is stored before the flag is raised, so code polling RequestComplete
                // finds the message already in place.
                SubscriptionManager.ServerResponseMessage = ParseResponse(responseJson);
                SubscriptionManager.RequestComplete = true;
                if (callback != null) callback.Completed("app_braintree_getclienttoken", jsonParam.toString(), SubscriptionManager.ServerResponseMessage);
            }
        });
        webThread.start();
    }

    /**
     * A null reply gives an empty string. A reply with "error" gives that text, and one with
     * "token" gives it with a prefix, e.g. {"token":"abc"} becomes "token:abc". Any other reply,
     * or one that fails to parse, is returned unchanged.
     */
    private static String ParseResponse(String response)
    {
        try
        {
            if (response == null)
            {
                response = "";
            }
            else
            {
                JSONObject jsServerResponseJson = new JSONObject(response);
                if (jsServerResponseJson.has("error"))
                {
                    response = jsServerResponseJson.getString("error");
                }
                else if (jsServerResponseJson.has("token"))
                {
                    response = "token:" + jsServerResponseJson.getString("token");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }
}
