/*
 * Plain data row for a stored reading: time, sensor and datatube identity, value fields, photo
 * path and URL, an int upload flag, a server-origin flag and an attached location row.
 */
package Models;

public class ReadingDBRow {

    public long Id;
    public long Time_Millis;
    public String SensorType;
    public String SensorSerial;
    public String ReadingValue;
    public int UploadedTocloud;
    public String PhtotoPath;
    public String photo_url;
    public double value;
    public double value_2;
    public double value_3;
    public boolean isFromServer;
    public String DatatubeType;
    public String Datatube_Mac;
    public String Datatube_Serial;

    public LocationDBRow locationDBRow;
}
