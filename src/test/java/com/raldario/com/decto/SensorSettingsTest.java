/*
 * Connects a simulated BLE breathalyser to the dashboard, opens its settings from the alcohol
 * screen, and checks that the serial shown is the BLE address with a "BLE-" prefix. A name is then
 * saved, one more reading arrives, and the reopened screen must carry that name in its title.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import decto.sensors.BleSensor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SensorSettingsTest extends BleTestBase {

    /** The breathalyser's settings name its datatube; the name stays through later readings and heads the sensor screen. */
    @Test
    public void nameTheDatatube() throws Exception {
        MainActivity main = dashboard("names@decto.test");
        BleSensor alco = new BleSensor(BleSensor.ALCO, "C0:FF:EE:00:00:03");
        alco.switchOn();
        alco.sendAlco(0, 0, 0);
        // The 0.0‰ tile shows the first reading has arrived, so the ready button has a sensor
        // screen to open.
        waitFor(() -> tiles(main).contains("0.0‰"));
        click(main, R.id.button_ready);
        AlcoActivity screen = open(AlcoActivity.class);
        click(screen, R.id.btnSettings);
        SensorSettingsActivity settings = open(SensorSettingsActivity.class);
        assertEquals("BLE-C0:FF:EE:00:00:03", text(settings, R.id.txtSensorSerial));

        type(settings, R.id.txtbSensorName, "Party tube");
        click(settings, R.id.btnSaveSensorName);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        settings.finish();
        screen.finish();
        // A reading after the save checks that the sensor reporting again does not overwrite the
        // stored name.
        alco.sendAlco(0, 0, 0);
        idleFor(2000);

        click(main, R.id.button_ready);
        AlcoActivity again = open(AlcoActivity.class);
        assertEquals("ALCO - Party tube", String.valueOf(again.getSupportActionBar().getTitle()));
    }
}
