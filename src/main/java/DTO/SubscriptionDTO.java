/*
 * Bundles a subscription with its chosen sensor counts, shipping details, card data and an
 * additional user email.
 */
package DTO;

import Models.CreditCard;

import Resources.Subscription;

import java.util.List;

public class SubscriptionDTO {
    public Subscription subscription;
    public List<SensorsAmounts> SelectedSensors;
    public ShippingInfo ShippingInfo;
    public CreditCard CreditCard;
    public String AdditionalUserEmail;

}
