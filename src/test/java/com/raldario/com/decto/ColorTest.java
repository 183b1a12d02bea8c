/*
 * Checks the colour screen against a simulated Bluetooth colour sensor. The dashboard tile opens
 * it, and its swatch background follows each RGB reading. A second instance, built from the intent
 * the tile started, adds one thread that is gone after back and teardown.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import decto.sensors.BleSensor;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ColorTest extends BleTestBase {

    /** The colour sensor's tile opens the colour screen, whose swatch takes the colour the sensor reads. */
    @Test
    public void swatchShowsTheColourRead() throws Exception {
        MainActivity main = dashboard("colour@decto.test");
        BleSensor colour = new BleSensor(BleSensor.COLOUR, "C0:FF:EE:00:00:05");
        colour.switchOn();
        colour.sendColour(200, 40, 10);
        waitFor(() -> tiles(main).contains("R:200 G:40 B:10"));
        click(main, R.id.image_sensor);
        ColorActivity screen = open(ColorActivity.class);
        // The type is checked first, since until the first reading reaches the screen the
        // background need not be a ColorDrawable.
        waitFor(() -> screen.findViewById(R.id.image_color).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) screen.findViewById(R.id.image_color).getBackground()).getColor() == Color.rgb(200, 40, 10));

        colour.sendColour(0, 128, 255);
        waitFor(() -> ((ColorDrawable) screen.findViewById(R.id.image_color).getBackground()).getColor() == Color.rgb(0, 128, 255));

        // Left with back, the screen's reading thread ends.
        click(main, R.id.image_sensor);
        // Threads already there, including the first screen's, form the baseline, so only the new
        // instance's thread is counted.
        Set<Thread> before = threadsOf(ColorActivity.class);
        ActivityController<ColorActivity> again = Robolectric.buildActivity(ColorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(before.size() + 1, threadsOf(ColorActivity.class).size());
        again.get().onBackPressed();
        again.pause().stop().destroy();
        // Polled, because the thread may end after destroy returns; containsAll holds once no
        // thread outside the baseline is left.
        waitFor(() -> before.containsAll(threadsOf(ColorActivity.class)));
    }
}
