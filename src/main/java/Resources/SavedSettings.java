/*
 * Caches all settings rows from the database handler in a static list and looks them up by name.
 * RefreshAllSettingsList must run before any lookup; until then both getters report not found.
 */
package Resources;

import DB.T_SettingsHandler;

import GarteZo.DectoStatic;

import Models.Settings;

import java.util.List;

public class SavedSettings {

    private static List<Settings> allSettings;

    public static void RefreshAllSettingsList() {
        T_SettingsHandler SettingsHandler = new T_SettingsHandler(DectoStatic.MainContext);
        allSettings = SettingsHandler.GetAllSettings();
    }

    /**
     * The first exact name match wins; it returns null when the setting is missing or nothing has
     * been loaded.
     */
    public static Settings GetSettingsByName(String settingName){
        if(allSettings != null){
            for(int i=0;i<allSettings.size();i++){
                if(allSettings.get(i).Name.equals(settingName)){
                    return allSettings.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Unlike GetSettingsByName, a missing setting gives an empty string rather than null.
     */
    public static String GetSettingsValueBySettingName(String settingName){
        if(allSettings != null){
            for(int i=0;i<allSettings.size();i++){
                if(allSettings.get(i).Name.equals(settingName)){
                    return allSettings.get(i).Value;
                }
            }
        }
        return "";
    }

}
