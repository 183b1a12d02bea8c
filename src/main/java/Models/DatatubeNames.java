/*
 * Data row pairing a datatube serial with a name; SensorReading reads it when naming a reading's
 * datatube.
 */
package Models;

public class DatatubeNames {
    public long Id;
    public String DatatubeSerial;
    public String DatatubeName;
}
