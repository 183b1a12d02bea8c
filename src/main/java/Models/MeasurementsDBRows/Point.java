/*
 * Row model for a named point linked to a room by Room_Id; the measurement and reading ids are set
 * separately.
 */
package Models.MeasurementsDBRows;

public class Point {
    public long Id;
    public long Measurement_Id;
    public long Reading_Id;

    public long TempId;

    public String Name;
    public long Room_Id;

    public Point(){

    }

    public Point(String name, long r_Id){
        this.Name = name;
        this.Room_Id = r_Id;
    }
}
