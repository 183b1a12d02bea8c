/*
 * Event names for usage statistics: app open and close, USB sensor connect and disconnect, BTMate
 * connect and disconnect, and alarm setting; each value equals its field name.
 */
package Tools.Enums;

public class StatisticEventTypes
{
    public static String AppOpened = "AppOpened";
    public static String AppClosed = "AppClosed";
    public static String SensorConnectedUSB = "SensorConnectedUSB";
    public static String SensorDisconnectedUSB = "SensorDisconnectedUSB";
    public static String BTMateConnected = "BTMateConnected";
    public static String BTMateDisconnected = "BTMateDisconnected";
    public static String AlcoAlarmSet = "AlcoAlarmSet";
}
