/*
 * Row model for a named room under a measurement; the two-argument constructor starts an empty
 * Points list, while the no-argument one leaves it null.
 */
package Models.MeasurementsDBRows;

import java.util.ArrayList;
import java.util.List;

public class Room {
    public long Id;
    public String Name;
    public long Measurement_Id;

    public List<Point> Points;

    public Room(){

    }
    public Room(String name, long m_Id){
        this.Name = name;
        this.Measurement_Id = m_Id;
        Points = new ArrayList<Point>();
    }
}
