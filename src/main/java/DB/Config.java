/*
 * Reads and writes app settings in the private SharedPreferences file "APP_CONFIGURATION", and
 * each getter returns a fixed default when its key has never been written.
 */
package DB;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
    final static String TAG = "DectoConfig";
    SharedPreferences config;
    Context context;

    public Config(Context c) {
        context = c;
        config = c.getSharedPreferences("APP_CONFIGURATION", Context.MODE_PRIVATE);
    }

    public void setSelectedTheme(String v) {
        // apply() writes to disk in the background but updates the in-memory copy at once, so a
        // get that follows already sees the new value.
        config.edit().putString("theme_name", v).apply();
    }
    public String getSelectedTheme() {
        return config.getString("theme_name", "beer");
    }
    public void setAlarmOn(boolean v) {
        config.edit().putBoolean("alarm_on", v).apply();
    }
    public boolean getAlarmOn() {
        return config.getBoolean("alarm_on", false);
    }
    public void setAlarmTime(String time) {
        config.edit().putString("alarm_time", time).apply();
    }
    public String getAlarmTime() {
        return config.getString("alarm_time", "00:00");
    }

    /**
     * The key carries the user id, for example "tutorial_42", so each user has a separate flag,
     * and a user never seen before reads false.
     */
    public boolean isTutorialWatched(long user_server_id) {
        return config.getBoolean("tutorial_"+user_server_id, false);
    }
    public void setTutorialWatched(long user_server_id, boolean isWatched) {
        config.edit().putBoolean("tutorial_" + user_server_id, isWatched).apply();
    }
}
