package com.raldario.com.decto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import decto.sensors.BleSensor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The sensor jobs start from an eligible user's dashboard with the phone's Bluetooth on. */
public abstract class BleTestBase extends AppTestBase {

    /** An eligible account (password "pw") logged in: its dashboard. */
    protected static MainActivity dashboard(String email) throws Exception {
        eligibleAccount(email, "pw");
        return loggedIn(email);
    }

    /** Bluetooth on, then the account logged in on the login screen the app opens: its dashboard. */
    protected static MainActivity loggedIn(String email) {
        BleSensor.bluetoothOn();
        return loggedIn(email, "pw");
    }

    /** The notification service that the launcher started, brought up as the host does. */
    protected static void startNotificationService() {
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(S_NotificationService.class.getName())) {
                Robolectric.buildService(S_NotificationService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** The user's points as the server holds them. */
    protected static long serverScore(String email) {
        try {
            return server.store.login(email, "pw").getJSONObject("user").getLong("score");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The status lines of the dashboard's sensor tiles. */
    protected static List<String> tiles(MainActivity main) {
        List<String> texts = new ArrayList<>();
        for (View view : views(main.findViewById(R.id.scroll_view))) {
            if (view.getId() == R.id.text_status) {
                texts.add(String.valueOf(((TextView) view).getText()));
            }
        }
        return texts;
    }

    /** Whether every tile of the dashboard shows its sensor's picture. */
    protected static boolean tilePictures(MainActivity main) {
        for (View view : views(main.findViewById(R.id.scroll_view))) {
            if (view.getId() == R.id.image_sensor && ((ImageView) view).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** The view and all views below it. */
    protected static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; i < all.size(); i++) {
            for (int j = 0; all.get(i) instanceof ViewGroup && j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
                all.add(((ViewGroup) all.get(i)).getChildAt(j));
            }
        }
        return all;
    }
}
