/*
 * Fetches a configuration JSON from the API and saves, in the settings table, the values it gives
 * for five firmware file names. ReadConfigurationFromWeb starts WebRequestRunnable, which creates
 * a T_SettingsHandler. That runnable then starts a second thread, which posts an app_get_conf_json
 * request through WebRequestBuilder and passes the reply and the handler to SaveFirmwaresSettings.
 */
package WebServices.In;

import DB.T_SettingsHandler;

import GarteZo.DectoStatic;

import Tools.Enums.SettingsEnums;
import Tools.Enums.UrlsList;

import WebServices.WebRequestBuilder;

import org.json.JSONObject;

public class WebJsonConfigReader {

    public  void ReadConfigurationFromWeb(){
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Created on the first background thread and captured as final, so the inner thread
            // can use it.
            final T_SettingsHandler SettingsHandler = new T_SettingsHandler(DectoStatic.MainContext);
            Thread webThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("messageType", "app_get_conf_json");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] data = jsonParam.toString().getBytes();
                    String response = new WebRequestBuilder().GetResponse(UrlsList.DectoAPIUrl, data);
                    SaveFirmwaresSettings(response, SettingsHandler);
                }
            });
            webThread.start();
        }
    };

    private void SaveFirmwaresSettings(String response, T_SettingsHandler SettingsHandler) {

        // Any exception, including a null or non-JSON reply, ends the method silently, and saves
        // made before the failure are kept.
        try{
            // Each value stays null unless its key is present, so the checks below skip keys the
            // reply leaves out.
            String fw_ble_version = null;
            String fw_air_version = null;
            String fw_lumen_version = null;
            String fw_alco_version = null;
            String fw_fresh_version = null;

            JSONObject json  = new JSONObject(response);
            // The keys are firmware file names such as decto_ble.bin, and each is read as a
            // string.
            if(json.has("decto_ble.bin") )
            {
                fw_ble_version  = json.getString("decto_ble.bin");
            }
            if(json.has("decto_air.bin"))
            {
                fw_air_version  = json.getString("decto_air.bin");
            }
            if(json.has("decto_lumen.bin"))
            {
                fw_lumen_version  = json.getString("decto_lumen.bin");
            }

            if(json.has("decto_alco.bin"))
            {
                fw_alco_version  = json.getString("decto_alco.bin");
            }
            if(json.has("decto_fresh.bin"))
            {
                fw_fresh_version  = json.getString("decto_fresh.bin");
            }

            // Only non-empty values are saved, so a missing or empty entry leaves the stored
            // setting unchanged.
            if(fw_ble_version != null && fw_ble_version.length() > 0)
            {
                SettingsHandler.SaveOrUpdate(SettingsEnums.Firmwares.FW_BLE,fw_ble_version);
            }
            if(fw_air_version != null && fw_air_version.length() > 0)
            {
                SettingsHandler.SaveOrUpdate(SettingsEnums.Firmwares.FW_AIR,fw_air_version);
            }
            if(fw_lumen_version != null && fw_lumen_version.length() > 0)
            {
                SettingsHandler.SaveOrUpdate(SettingsEnums.Firmwares.FW_LUMEN,fw_lumen_version);
            }
            if(fw_alco_version != null && fw_alco_version.length() > 0)
            {
                SettingsHandler.SaveOrUpdate(SettingsEnums.Firmwares.FW_ALCO,fw_alco_version);
            }
            if(fw_fresh_version != null && fw_fresh_version.length() > 0)
            {
                // The decto_fresh.bin value is stored under the FW_AIRQUALITY setting.
                SettingsHandler.SaveOrUpdate(SettingsEnums.Firmwares.FW_AIRQUALITY,fw_fresh_version);
            }
        }
        catch (Exception e)
        {
        }
    }
}
