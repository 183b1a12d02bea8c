package com.raldario.com.decto;

import android.widget.TextView;

import decto.sensors.UsbDatatube;

import java.util.Arrays;

import org.junit.Test;

/** A USB datatube plugged in and allowed; its sensor's readings are live on the dashboard until it is unplugged. */
public class UsbDashboardTest extends UsbTestBase {

    @Test
    public void pluggedDatatubeShowsLiveAirReadingsOnTheDashboard() throws Exception {
        MainActivity main = dashboard("tube@example.com");
        UsbDatatube tube = new UsbDatatube(UsbDatatube.AIR, "35A3665502B30D24", 0x0103);
        tube.sendAir(23.4, 41.2, 1013.2);
        plug(tube, main);
        waitFor(() -> tile(main).equals("23.4 °C 41.2% 1013.2mBar"));
        tube.sendAir(-1.5, 55, 998.7);
        waitFor(() -> tile(main).equals("-1.5 °C 55.0% 998.7mBar"));
        // Refresh tapped while it is read: one reader stays on its connection.
        click(main, R.id.imgRefresh);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith("Tools.UsbHelper") && f.getMethodName().equals("run"))).count() == 1);
        tube.detach();
        waitFor(() -> main.findViewById(R.id.text_status) == null);
    }

    private static String tile(MainActivity main) {
        TextView status = main.findViewById(R.id.text_status);
        return status == null ? "" : status.getText().toString();
    }
}
