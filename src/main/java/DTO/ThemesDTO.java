/*
 * Holds one theme's id, name, price in points and two URL strings behind plain getters and
 * setters, with no checks and no defaults beyond Java's zero values.
 */
package DTO;

public class ThemesDTO {
    private long Id;
    private String Theme_Name;
    private int Price_In_Points;
    private String Theme_Url_Port;
    private String Theme_Url_Land;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getTheme_Name() {
        return Theme_Name;
    }

    public void setTheme_Name(String theme_Name) {
        this.Theme_Name = theme_Name;
    }

    public int getPrice_In_Points() {
        return Price_In_Points;
    }

    /**
     * The price is a plain int in points; any value is accepted here, including zero or negatives.
     */
    public void setPrice_In_Points(int price_In_Points) {
        this.Price_In_Points = price_In_Points;
    }

    public String getTheme_Url_Port() {
        return Theme_Url_Port;
    }

    public void setTheme_Url_Port(String theme_Url_Port) {
        Theme_Url_Port = theme_Url_Port;
    }

    public String getTheme_Url_Land() {
        return Theme_Url_Land;
    }

    public void setTheme_Url_Land(String theme_Url_Land) {
        Theme_Url_Land = theme_Url_Land;
    }
}
