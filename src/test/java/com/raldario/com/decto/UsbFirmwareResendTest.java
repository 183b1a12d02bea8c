package com.raldario.com.decto;

import static org.junit.Assert.assertArrayEquals;

import decto.sensors.UsbDatatube;
import decto.server.ApiServer;

import java.nio.file.Files;

import org.junit.Test;

/** USB firmware: a chunk of the image lost on the way is sent again from the offset the sensor asks for ("US"). */
public class UsbFirmwareResendTest extends UsbTestBase {

    @Test
    public void lostChunkIsSentAgainAndTheImageArrivesWhole() throws Exception {
        MainActivity main = dashboard("resend@example.com");
        UsbDatatube tube = new UsbDatatube(UsbDatatube.LUMEN, "35A3665502B30D31", 0x0101);
        tube.sendLumen(120);
        tube.loseChunk(0x110);
        plug(tube, main);
        waitFor(() -> tube.firmwareImage() != null);
        assertArrayEquals(Files.readAllBytes(ApiServer.HOME.resolve("data/firmware/sensors/lumen/vendor_lumen.bin")), tube.firmwareImage());
    }
}
