/*
 * Registers and logs in a user who is not eligible, waits for the subscription list to load,
 * builds an order from its first subscription and a card, then runs each purchase call and the
 * Braintree token request in turn. Each run must end with the rejection message, and afterwards
 * the account's eligibilityMillis must still be 0.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import DTO.SubscriptionDTO;

import Models.CreditCard;

import StaticVariables.Lists;

import Tools.SubscriptionManager;

import WebServices.Out.BraintreeService;
import WebServices.Out.SubscriptionsInfoSender;

import org.junit.Test;

/** Purchases have no caller in the app: each public call reaches the billing side and comes back unpaid. */
public class PurchaseTest extends AppTestBase {

    @Test
    public void everyPurchaseComesBackUnpaid() throws Exception {
        server.store.register("buyer@example.com", "pwd123");
        logIn("buyer@example.com", "pwd123");
        launchApp();
        waitFor(() -> Lists.allSubscriptionses.size() > 0);
        SubscriptionDTO order = new SubscriptionDTO();
        order.subscription = Lists.allSubscriptionses.get(0);
        order.CreditCard = new CreditCard();
        order.CreditCard.CardNR = "4111111111111111";

        Runnable[] purchases = {
                () -> SubscriptionsInfoSender.BuyWithPoints(order),
                () -> SubscriptionsInfoSender.BuyWithCreditCard(order),
                () -> SubscriptionsInfoSender.BuyWithBraintreeNonce("nonce-1", order),
                BraintreeService::GetClientToken};
        for (Runnable buy : purchases) {
            // Reset before each call; otherwise the flag left true by the previous purchase would
            // let the wait below pass at once.
            SubscriptionManager.RequestComplete = false;
            buy.run();
            waitFor(() -> SubscriptionManager.RequestComplete);
            assertEquals("Payment was not accepted", SubscriptionManager.ServerResponseMessage);
        }
        assertEquals(0, server.store.login("buyer@example.com", "pwd123").getJSONObject("user").getLong("eligibilityMillis"));
    }
}
