/*
 * Plain data holder for card fields kept as strings, with a local id and a user server id.
 */
package Models;

public class CreditCard {
    public long Id;

    public String CardNR;
    public String CVV;
    public String Month;
    public String Year;
    public String Owner;

    public long User_Server_Id;
}
