/*
 * Groups the postal address, phone number and full name needed for a shipment.
 */
package DTO;

public class ShippingInfo {
    public String PostalCode;
    public String Address;
    public String Country;
    public String City;
    public String PhoneNR;
    public String FullName;
}
