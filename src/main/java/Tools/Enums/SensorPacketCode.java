/*
 * Two-letter codes for the kind of packet from a sensor: update states, sensor reports, sync and
 * version responses, all matched as exact strings.
 */
package Tools.Enums;

public class SensorPacketCode {

    public static final String UpdateReady = "UR";
    public static final String UpdateError = "UE";
    public static final String UpdateWaiting = "UW";
    public static final String SensorReport = "SR";
    public static final String UpdateSync = "US";
    public static final String VersionResponse = "VR";


}
