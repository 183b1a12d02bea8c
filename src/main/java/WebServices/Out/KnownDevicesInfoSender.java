/*
 * Uploads the user's known sensor devices in one fire-and-forget request. SendKnownDevicesToServer
 * builds the message on a new thread, using GetKnownDevices to turn the rows into a JSON array.
 * The server's reply is discarded.
 */
package WebServices.Out;

import Models.KnownDevicesDBRow;
import Models.User;

import Tools.Enums.SensorType;
import Tools.Enums.UrlsList;

import WebServices.WebRequestBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnownDevicesInfoSender
{
    /**
     * Returns at once. The list is read later on the worker thread, so changes made to it in the
     * meantime can show up in the payload.
     */
    public static void SendKnownDevicesToServer(final User user, final List<KnownDevicesDBRow> myknowndevices)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsskdRequest = new JSONObject();
                try
                {
                    jsskdRequest.put("messageType", "app_sync_known_devices");
                    jsskdRequest.put("userserverId", user.Server_Id);
                    jsskdRequest.put("devices", GetKnownDevices(myknowndevices));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsskdRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
            }
        });
        webThread.start();
    }

    /**
     * Rows whose SensorType is NONE are left out. The try wraps the whole loop, so an exception
     * stops the scan but keeps the devices already added. A null list yields an empty array.
     */
    private static JSONArray GetKnownDevices(List<KnownDevicesDBRow> myknowndevices)
    {
        JSONArray jsKnownDevicesArray = new JSONArray();
        JSONObject jsKnownDeviceObj;

        try
        {
            for (KnownDevicesDBRow device : myknowndevices)
            {
                if (!device.SensorType.equals(SensorType.NONE))
                {
                    jsKnownDeviceObj = new JSONObject();

                    jsKnownDeviceObj.put("productserial", device.DeviceSerial);
                    jsKnownDeviceObj.put("name", device.Name);
                    // The type is sent as its string form from SensorType.GetStringValueByType,
                    // not as the enum value.
                    jsKnownDeviceObj.put("sensorType", SensorType.GetStringValueByType(device.SensorType));

                    jsKnownDevicesArray.put(jsKnownDeviceObj);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsKnownDevicesArray;
    }
}
