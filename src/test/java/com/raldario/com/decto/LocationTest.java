/*
 * Tests that the dashboard takes its position from GPS alone. With the network provider off and
 * fine location granted, two GPS fixes are fed after the app opens. The stored position must match
 * the last fix, and tearing down the dashboard must leave no location listener registered.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import GarteZo.DectoStatic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The position that readings are saved with. */
public class LocationTest extends EligibleUserBase {

    /** With only GPS on, the position follows each new fix until the dashboard closes. */
    @Test
    public void positionFollowsGpsFixes() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the network provider off, the stored position can only come from the simulated GPS
        // fixes.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        eligibleUserApp("gps@decto.test");
        for (double latitude : new double[] {47.49, 47.51}) {
            idleFor(6000);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setTime(System.currentTimeMillis());
            // The wall-clock and elapsed-realtime stamps make each fix current when it is
            // delivered.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            idleFor(100);
        }
        // An exact match with 47.51, the second fix, shows the first fix was replaced.
        assertEquals(47.51, DectoStatic.CurrentDeviceLocation.getLatitude(), 0);
        // Closing the dashboard stops the updates.
        dashboard.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
