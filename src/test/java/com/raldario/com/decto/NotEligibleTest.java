package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import decto.sensors.BleSensor;

import org.junit.Test;

public class NotEligibleTest extends BleTestBase {

    /** A user who is not eligible: a sensor in range reaches the dashboard's scan but gets no tile and no connection. */
    @Test
    public void noSensorForAUserWhoIsNotEligible() throws Exception {
        server.store.register("free@decto.test", "pw");
        MainActivity main = loggedIn("free@decto.test");
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:01");
        air.switchOn();
        air.sendAir(21.5, 40, 1013.2);
        waitFor(() -> air.advertisements() >= 3);
        idleFor(3000);

        assertFalse(air.isConnected());
        assertTrue(tiles(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_hint).getVisibility());
    }
}
