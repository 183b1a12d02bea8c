/*
 * Sends subscription purchases and code activations to the server, each on its own background
 * thread. Every public method builds a JSON message tagged with a messageType and posts it through
 * WebRequestBuilder. The reply goes through ParseResponse, is stored in
 * SubscriptionManager.ServerResponseMessage, and SubscriptionManager.RequestComplete is raised.
 * Then, except for the card purchase, the static callback is notified, and every method finally
 * reloads the user from the server. All purchases share one payload rule: a subscription with
 * products carries shipping info and the chosen sensors, and otherwise a single additional user
 * adds that user's email.
 */
package WebServices.Out;

import DTO.SensorsAmounts;
import DTO.ShippingInfo;
import DTO.SubscriptionDTO;

import Tools.DUserManager;
import Tools.Enums.SensorType;
import Tools.Enums.UrlsList;
import Tools.SubscriptionManager;

import WebServices.RequestCompleted;
import WebServices.WebRequestBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionsInfoSender
{
    /**
     * Shared by all methods and read only when a reply arrives. Replacing it between calls
     * redirects the results of requests still in flight.
     */
    public static RequestCompleted callback;

    /**
     * Returns immediately. DUserManager.LoggedInUser is read on the worker thread. If it is null
     * there, the exception is caught and the request goes out carrying only the messageType and
     * nonce.
     */
    public static void BuyWithBraintreeNonce(final String nonce, final SubscriptionDTO subscr)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsbuySubscriptionlRequest = new JSONObject();
                try
                {
                    jsbuySubscriptionlRequest.put("messageType", "app_buy_with_braintree");
                    jsbuySubscriptionlRequest.put("nonce", nonce);
                    jsbuySubscriptionlRequest.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    jsbuySubscriptionlRequest.put("subscrId", subscr.subscription.Server_Id);
                    // The branches are exclusive. With Products_Count above 0, the additional
                    // email is never sent, even if AdditionalUSersCount is 1. With no products and
                    // any other AdditionalUSersCount, neither extra key appears.
                    if (subscr.subscription.Products_Count > 0)
                    {
                        jsbuySubscriptionlRequest.put("shippinginfo", GetShippingInfo(subscr.ShippingInfo));
                        jsbuySubscriptionlRequest.put("selectedsensors", GetSelectedSensors(subscr.SelectedSensors));
                    }
                    else if (subscr.subscription.AdditionalUSersCount == 1)
                    {
                        jsbuySubscriptionlRequest.put("additionalemail", subscr.AdditionalUserEmail);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsbuySubscriptionlRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                String responseJson = webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
                // The message is stored before the flag is raised, so code polling RequestComplete
                // reads a finished message.
                SubscriptionManager.ServerResponseMessage = ParseResponse(responseJson);
                SubscriptionManager.RequestComplete = true;
                if (callback != null) callback.Completed("app_buy_with_braintree", jsbuySubscriptionlRequest.toString(), SubscriptionManager.ServerResponseMessage);
                // The reload is started only after the callback has returned.
                DUserManager.ReloadUserFromServer();
            }
        });
        webThread.start();
    }

    @Deprecated
    public static void BuyWithCreditCard(final SubscriptionDTO subscr)
    {
        // Only the last four characters of the card number are sent. They are taken on the calling
        // thread, so a number shorter than four characters throws StringIndexOutOfBoundsException
        // here, before any thread starts.
        final String cardNr = subscr.CreditCard.CardNR.substring(subscr.CreditCard.CardNR.length() - 4);
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsbuySubscriptionlRequest = new JSONObject();
                try
                {
                    jsbuySubscriptionlRequest.put("messageType", "app_buy_with_card");
                    jsbuySubscriptionlRequest.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    jsbuySubscriptionlRequest.put("cardnr", cardNr);
                    jsbuySubscriptionlRequest.put("subscrId", subscr.subscription.Server_Id);
                    if (subscr.subscription.Products_Count > 0)
                    {
                        jsbuySubscriptionlRequest.put("shippinginfo", GetShippingInfo(subscr.ShippingInfo));
                        jsbuySubscriptionlRequest.put("selectedsensors", GetSelectedSensors(subscr.SelectedSensors));
                    }
                    else if (subscr.subscription.AdditionalUSersCount == 1)
                    {
                        jsbuySubscriptionlRequest.put("additionalemail", subscr.AdditionalUserEmail);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsbuySubscriptionlRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                String responseJson = webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
                SubscriptionManager.ServerResponseMessage = ParseResponse(responseJson);
                // Unlike the other purchase methods, this one invokes no callback. Its outcome is
                // visible only through SubscriptionManager.
                SubscriptionManager.RequestComplete = true;
                DUserManager.ReloadUserFromServer();
            }
        });
        webThread.start();
    }

    /**
     * A null reply becomes an empty string, and a reply with "error" becomes that text, e.g.
     * {"error":"expired"} gives "expired". Any other reply, including text that is not JSON, is
     * returned unchanged, so a success arrives as the raw body.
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
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Each entry becomes an object with "sensortype", as a string from SensorType, and "amount".
     * An exception stops the loop but keeps the entries already added, and a null list gives an
     * empty array.
     */
    private static JSONArray GetSelectedSensors(List<SensorsAmounts> selectedSensors)
    {
        JSONArray jsSelectedSensorsArray = new JSONArray();
        try
        {
            for (SensorsAmounts sa : selectedSensors)
            {
                JSONObject jsselectedSensorObj = new JSONObject();

                jsselectedSensorObj.put("sensortype", SensorType.GetStringValueByType(sa.sensor));
                jsselectedSensorObj.put("amount", sa.amount);
                jsSelectedSensorsArray.put(jsselectedSensorObj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsSelectedSensorsArray;
    }

    public static void BuyWithPoints(final SubscriptionDTO subscr)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsbuySubscriptionlRequest = new JSONObject();
                try
                {
                    jsbuySubscriptionlRequest.put("messageType", "app_buy_with_points");
                    jsbuySubscriptionlRequest.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    // The user's locally held score is sent along with the purchase.
                    jsbuySubscriptionlRequest.put("u_mob_score", DUserManager.LoggedInUser.Score);
                    jsbuySubscriptionlRequest.put("subscrId", subscr.subscription.Server_Id);

                    if (subscr.subscription.Products_Count > 0)
                    {
                        jsbuySubscriptionlRequest.put("shippinginfo", GetShippingInfo(subscr.ShippingInfo));
                        jsbuySubscriptionlRequest.put("selectedsensors", GetSelectedSensors(subscr.SelectedSensors));
                    }
                    else if (subscr.subscription.AdditionalUSersCount == 1)
                    {
                        jsbuySubscriptionlRequest.put("additionalemail", subscr.AdditionalUserEmail);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsbuySubscriptionlRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                String responseJson = webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
                SubscriptionManager.ServerResponseMessage = ParseResponse(responseJson);
                SubscriptionManager.RequestComplete = true;
                if (callback != null) callback.Completed("app_buy_with_points", jsbuySubscriptionlRequest.toString(), SubscriptionManager.ServerResponseMessage);
                DUserManager.ReloadUserFromServer();
            }
        });
        webThread.start();
    }

    /**
     * A null shippingInfo throws inside the try and yields an empty object, so the purchase
     * message is still built.
     */
    private static JSONObject GetShippingInfo(ShippingInfo shippingInfo)
    {
        JSONObject jsshippingInfoObj = new JSONObject();
        try
        {
            jsshippingInfoObj.put("fullname", shippingInfo.FullName);
            jsshippingInfoObj.put("phone", shippingInfo.PhoneNR);
            jsshippingInfoObj.put("country", shippingInfo.Country);
            jsshippingInfoObj.put("city", shippingInfo.City);
            jsshippingInfoObj.put("postalcode", shippingInfo.PostalCode);
            jsshippingInfoObj.put("address", shippingInfo.Address);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsshippingInfoObj;
    }

    public static void InsertCode(final String code)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsActivateCodeRequest = new JSONObject();
                try
                {
                    jsActivateCodeRequest.put("messageType", "app_activate_code");
                    jsActivateCodeRequest.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    jsActivateCodeRequest.put("code", code);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsActivateCodeRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                String responseJson = webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
                // Line breaks are stripped from the reply before it is stored and passed to the
                // callback, e.g. "Code used\r\n" becomes "Code used".
                SubscriptionManager.ServerResponseMessage = ParseResponse(responseJson).replace("\n","").replace("\r","");
                SubscriptionManager.RequestComplete = true;
                if (callback != null) callback.Completed("app_activate_code", jsActivateCodeRequest.toString(), SubscriptionManager.ServerResponseMessage);
                DUserManager.ReloadUserFromServer();
            }
        });
        webThread.start();
    }
}
