/*
 * Links an additional user's email to a main user, with an end date as text.
 */
package DTO.UserSubscriptions;

public class AssociatedWithMe {
    public String AdditionalUserEmail;
    public String EndDate;
    public String MainUser;
}
