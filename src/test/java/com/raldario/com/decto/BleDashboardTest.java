package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import decto.sensors.BleSensor;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BleDashboardTest extends BleTestBase {

    /** Two sensors in range: each gets a tile showing its picture and live values, which follow what the sensor sends. */
    @Test
    public void tilesShowLiveValues() throws Exception {
        MainActivity main = dashboard("ble@decto.test");
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:01");
        BleSensor light = new BleSensor(BleSensor.LIGHT, "C0:FF:EE:00:00:02");
        air.switchOn();
        light.switchOn();
        air.sendAir(21.5, 40, 1013.2);
        light.sendLight(120);
        waitFor(() -> tiles(main).containsAll(Arrays.asList("21.5 °C 40.0% 1013.2mBar", "120.0lux")));
        waitFor(() -> tilePictures(main));

        air.sendAir(-3.25, 41, 990);
        waitFor(() -> tiles(main).contains("-3.3 °C 41.0% 990.0mBar"));
    }

    /** Closing the dashboard ends its redraw and BLE polling threads. */
    @Test
    public void closedDashboardEndsItsThreads() throws Exception {
        BleSensor.bluetoothOn();
        Set<Thread> before = threadsOf(MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before.size() + 2, threadsOf(MainActivity.class).size());
        main.pause().stop().destroy();
        waitFor(() -> before.containsAll(threadsOf(MainActivity.class)));
    }
}
