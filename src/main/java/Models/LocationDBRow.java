/*
 * Plain data row for a location: coordinates, altitude and accuracy as strings, plus a reading id.
 */
package Models;

public class LocationDBRow {

    public long Id;
    public String Latitude;
    public String Longitude;

    public String Altitude;
    public String Accuracy;

    public long Reading_Id;
}
