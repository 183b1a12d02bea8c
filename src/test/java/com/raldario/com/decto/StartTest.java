/*
 * Two checks on a first launch: with no stored user the login screen opens, and the first start
 * asks for fine location among the permissions it requests.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithNoStoredUserOpensLogin() {
        launchApp();
        open(LoginActivity.class);
    }

    /** A first start asks the host for location, which the BLE scan needs, among the permissions it lacks. */
    @Test
    public void firstStartAsksForLocation() {
        MainActivity main = launchApp();
        List<String> asked = new ArrayList<>();
        ShadowActivity.IntentForResult request;
        // Drains every activity started for a result and collects the permission names from the
        // requests that carry them; requests without that extra are skipped.
        while ((request = shadowOf(main).getNextStartedActivityForResult()) != null) {
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names != null) asked.addAll(Arrays.asList(names));
        }
        assertTrue(asked.toString(), asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
