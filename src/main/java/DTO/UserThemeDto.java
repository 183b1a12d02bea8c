/*
 * Carries a single theme name tied to a user.
 */
package DTO;

public class UserThemeDto {
    public String theme_name;
}
