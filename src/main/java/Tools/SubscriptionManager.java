/*
 * Static facade that passes each purchase request, with a subscription and optionally a nonce, or
 * a redemption code straight to SubscriptionsInfoSender. The public static fields expose request
 * status and the last server message as process-wide state.
 */
package Tools;

import DTO.SubscriptionDTO;

import WebServices.Out.SubscriptionsInfoSender;

public class SubscriptionManager {

    public static boolean RequestComplete = false;
    public static boolean IsSubscriptionsActive = false;
    public static String ServerResponseMessage;



    public static void BuyWithBraintree(final SubscriptionDTO subscr, String nonce) {
        SubscriptionsInfoSender.BuyWithBraintreeNonce(nonce,subscr);
    }

    public static void BuyWithCard(SubscriptionDTO subscr){
        SubscriptionsInfoSender.BuyWithCreditCard(subscr);
    }

    public static void BuyWithPoints(SubscriptionDTO subscr){
        SubscriptionsInfoSender.BuyWithPoints(subscr);
    }

    public static void InsertCode(String code)
    {
        SubscriptionsInfoSender.InsertCode(code);
    }


}
