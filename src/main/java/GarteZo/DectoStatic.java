/*
 * Process-wide static state shared across the app: connectivity and GPS flags, flags for running
 * background tasks, the current reading and its id, the main Context, the latest device location,
 * server error text, UI status, config, payment-provider switches and the selected task. Clear
 * resets only the task flags, the current reading and id, and the location.
 */
package GarteZo;

import DB.Config;

import DTO.DTask;

import Models.SensorReading;

import android.content.Context;
import android.location.Location;

public class DectoStatic {

    public static boolean hasInternet = false;
    public static boolean IsUSBConnected;
    public static boolean GPS_Enabled = false;
    public static boolean IsSendingTaskRunnig;
    public static boolean IsNotificationsTaskRunning;
    public static boolean IsSavingTaskRunning;

    public static int SelectedCurrentReadingId;
    /**
     * Starts at 0, and Clear never resets it.
     */
    public static int SensorReadingsId = 0;

    public static Context MainContext;
    public static SensorReading currentSensorSensorReading;

    public static String ErrorFromServer;

    public static Location CurrentDeviceLocation;

    public static boolean BLE_Not_Supported = false;

    public static int UsbAttachedCounter= 0;

    public static boolean SendUsbConnectedEventLog = false;

    public static boolean UpdateUI = false;
    public static String AppUIStatus = "";

    public static Config Config;
    public static boolean IsStripeActive = false;
    public static boolean IsBraintreeActive = true;

    public static DTask selectedTask;//DTASK is the task dto


    public static void Clear(){

            IsSendingTaskRunnig = false;
            IsSavingTaskRunning = false;
            IsNotificationsTaskRunning = false;
            // Reset to 9999999 rather than to 0 or the int default.
            SelectedCurrentReadingId = 9999999;
            currentSensorSensorReading = null;
            CurrentDeviceLocation = null;
    }
}
