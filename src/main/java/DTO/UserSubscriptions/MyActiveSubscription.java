/*
 * Describes an active subscription by its ids, code, and start and end dates as text.
 */
package DTO.UserSubscriptions;

public class MyActiveSubscription {
    public long id;
    public long subscription_id;
    public String startDate;
    public String EndDate;
    public String Code;

}
