package com.raldario.com.decto;

import static org.junit.Assert.assertArrayEquals;

import decto.sensors.UsbDatatube;
import decto.server.ApiServer;

import java.nio.file.Files;

import org.junit.Test;

/** USB firmware: a sensor whose firmware is older than the server's gets the server's image over USB. */
public class UsbFirmwareTest extends UsbTestBase {

    @Test
    public void olderSensorFirmwareIsReplacedByTheServersImage() throws Exception {
        MainActivity main = dashboard("update@example.com");
        UsbDatatube tube = new UsbDatatube(UsbDatatube.AIR, "35A3665502B30D24", 0x0102);
        tube.sendAir(21.5, 40, 1002.5);
        plug(tube, main);
        waitFor(() -> tube.firmwareImage() != null);
        assertArrayEquals(Files.readAllBytes(ApiServer.HOME.resolve("data/firmware/sensors/air/vendor_air.bin")), tube.firmwareImage());
    }
}
