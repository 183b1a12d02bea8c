/*
 * Plain data holder for a subscription plan, with prices kept as strings alongside product and
 * additional user counts.
 */
package Resources;

public class Subscription {
    public long id;
    public String Name;
    public long Server_Id;
    public String Price;
    public String PriceInPoints;
    public int Products_Count;
    public int AdditionalUSersCount;
}
