/*
 * Data row pairing a sensor serial with a name; SensorReading reads SensorName by serial.
 */
package Models;

public class SensorNames {

    public long Id;
    public String SensorSerial;
    public String SensorName;
}
