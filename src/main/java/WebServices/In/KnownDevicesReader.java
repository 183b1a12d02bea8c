/*
 * Fetches the user's known devices from the API on a background thread. Any returned serial not
 * yet stored is added to the local known-devices table. GetKnownDevices posts a JSON message with
 * the user id, and ParseJsonAndSave compares each returned serial with the rows already in the
 * table. Existing rows are left unchanged.
 */
package WebServices.In;

import DB.T_KnownDevicesHandler;

import GarteZo.DectoStatic;

import Models.KnownDevicesDBRow;

import Tools.Enums.SensorType;
import Tools.Enums.UrlsList;

import WebServices.WebRequestBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnownDevicesReader {
    /**
     * Returns at once; the table changes later, on the worker thread.
     */
    public void GetKnownDevices(final long userId) {
        Thread webThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("messageType", "app_get_known_devices");

                    jsonParam.put("userserverId", userId);

                    byte[] data = jsonParam.toString().getBytes();

                    WebRequestBuilder webRequestBuilder = new WebRequestBuilder();
                    // GetResponse returns null on failure. The JSONObject constructor then throws,
                    // and the catch below ends the thread without changes.
                    String response = webRequestBuilder.GetResponse(UrlsList.DectoAPIUrl, data);

                    // response geldi. Json parse ediliyor
                    JSONObject json = new JSONObject(response);

                    ParseJsonAndSave(json);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        webThread.start();
    }

    private void ParseJsonAndSave(JSONObject json) {

        T_KnownDevicesHandler kdHandler = new T_KnownDevicesHandler(DectoStatic.MainContext);
        // Read once before the loop, so each returned serial is compared only with rows stored
        // before this response.
        List<KnownDevicesDBRow> allKnownDevices = kdHandler.GetAllKnownDevices();

        try {
            // A reply with an "error" key is ignored entirely.
            if (!json.has("error")) {
                // error field yoksa liste geldi demektir.
                JSONArray knownproducts = json.getJSONArray("knownproducts");

                for (int i = 0; i < knownproducts.length(); i++) {
                    JSONObject kp = knownproducts.getJSONObject(i);
                    String DeviceSerial = kp.getString("productserial");
                    String sensorType = kp.getString("sensorType");

                    boolean isKnown = false;
                    if (allKnownDevices != null)
                        for (KnownDevicesDBRow row : allKnownDevices) {
                            if (DeviceSerial.equals(row.DeviceSerial)) {
                                isKnown = true;
                            }
                        }

                    if (!isKnown) {
                        // device is not in the local db yet, so it is added
                        kdHandler.CreateKnownDeviceRow(DeviceSerial, SensorType.GetNumberValueByType(sensorType));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
