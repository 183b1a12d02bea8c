/*
 * Plain data row holding a device serial, a name and a sensor type under a long id.
 */
package Models;

public class KnownDevicesDBRow {

    public long Id;
    public String DeviceSerial;
    public String Name;
    public String SensorType;
}
