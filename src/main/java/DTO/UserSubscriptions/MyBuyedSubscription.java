/*
 * Describes a bought subscription by its ids, purchase date, buyer email, code and an activation
 * flag.
 */
package DTO.UserSubscriptions;

public class MyBuyedSubscription {
    public long SubscriptionId;
    public String BuyedDate;
    public String userEmail;
    public long Id;
    public String Code;
    public boolean IsActivated;

}
