/*
 * Row model for a named measurement that holds its rooms; the name-taking constructor stamps the
 * creation time and starts an empty room list.
 */
package Models.MeasurementsDBRows;

import java.util.ArrayList;
import java.util.List;

public class Measurement {
    public long Id;
    public String MeasurementType;
    public String Name;
    public long CreatedTime;

    public List<Room> Rooms;

    /**
     * Leaves Rooms null and CreatedTime zero, unlike the name-taking constructor.
     */
    public Measurement(){

    }
    public Measurement(String name){
        Name = name;
        CreatedTime = System.currentTimeMillis();
        Rooms = new ArrayList<Room>();

    }


}
