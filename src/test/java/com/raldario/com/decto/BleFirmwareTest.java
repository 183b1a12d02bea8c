package com.raldario.com.decto;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import decto.sensors.BleSensor;
import decto.server.ApiServer;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BleFirmwareTest extends BleTestBase {

    /**
     * The server's conf names newer versions than a datatube and a light sensor run: each gets the
     * server's image over BLE, activates it, and the user is asked to restart the datatube.
     */
    @Test
    public void datatubeAndSensorTakeTheServersImages() throws Exception {
        MainActivity main = dashboard("firmware@decto.test");
        startNotificationService();
        BleSensor oldTube = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:11").versions("01.04", "01.01");
        BleSensor oldSensor = new BleSensor(BleSensor.LIGHT, "C0:FF:EE:00:00:12").versions("01.01", "01.04");
        oldTube.switchOn();
        oldSensor.switchOn();
        oldTube.sendAir(21, 40, 1000);
        oldSensor.sendLight(100);

        waitFor(() -> oldTube.datatubeImage() != null && oldSensor.sensorImage() != null);
        assertArrayEquals(Files.readAllBytes(ApiServer.HOME.resolve("data/firmware/datatubes/bt/vendor_ble.bin")), oldTube.datatubeImage());
        assertArrayEquals(Files.readAllBytes(ApiServer.HOME.resolve("data/firmware/sensors/lumen/vendor_lumen.bin")), oldSensor.sensorImage());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Please restart BT Mate."));
    }
}
