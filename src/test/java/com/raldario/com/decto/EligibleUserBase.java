package com.raldario.com.decto;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.TextView;

import DB.T_KnownDevicesHandler;

import GarteZo.DectoStatic;

import Models.SensorReading;

import StaticVariables.Lists;

import decto.sensors.UsbConnectionShadow;
import decto.sensors.UsbDatatube;
import decto.sensors.UsbManagerShadow;

import org.robolectric.annotation.Config;

/** What the tasks, points, products and upload tests share: an eligible user's app and a live USB sensor. */
@Config(shadows = {UsbManagerShadow.class, UsbConnectionShadow.class})
abstract class EligibleUserBase extends AppTestBase {

    /** A lumen sensor's "SR" line: serial 35A36655 02B30D24, 200 lux (0x00C8). */
    static final String LUMEN_LINE = "SR020035A3665502B30D24,0062000000C800;BCDF7240";
    static final String LUMEN_SERIAL = "LUMEN-35A36655-02B30D24";

    /**
     * The app launched, an eligible account (password "pw") logged in on the login screen it
     * opens, and the dashboard resumed as the host resumes it when the login screen closes.
     */
    static MainActivity eligibleUserApp(String email) throws Exception {
        eligibleAccount(email, "pw");
        return loggedIn(email, "pw");
    }

    static long serverId(String email) throws Exception {
        return server.store.login(email, "pw").getJSONObject("user").getLong("serverId");
    }

    /** Taps a drawer item that the user can see. */
    static void drawer(MainActivity main, int itemId) {
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        clearStarted();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idleFor(100);
    }

    /** A USB datatube with a light sensor at 200 lux plugged in and allowed; its reading is live on the dashboard. */
    static UsbDatatube plugLightSensor(MainActivity main) throws Exception {
        UsbDatatube tube = new UsbDatatube(UsbDatatube.LUMEN, "35A3665502B30D24", 0x0102);
        tube.sendLumen(200);
        tube.attach();
        click(main, R.id.imgRefresh);
        tube.allow();
        waitFor(() -> main.findViewById(R.id.text_status) != null
                && ((TextView) main.findViewById(R.id.text_status)).getText().toString().equals("200.0lux"));
        return tube;
    }

    /**
     * A USB sensor's reading put in the app's live list as UsbHelper does with the first "SR" line
     * once a "VR" line gave the firmware version ("01.02", the version the server offers, so no
     * update starts): known-device row, then the list; the dashboard is redrawn.
     */
    static SensorReading usbSensor(String line) {
        SensorReading reading = new SensorReading();
        reading.SensorFWVersion = "01.02";
        reading.PopulatethisValuesFromUSB(line);
        reading.Id = DectoStatic.SensorReadingsId++;
        new T_KnownDevicesHandler(DectoStatic.MainContext).CreateKnownDeviceRow(reading.Sensor_Serial, reading.Sensor_Type);
        Lists.allSensorReadings.add(reading);
        DectoStatic.UpdateUI = true;
        return reading;
    }
}
