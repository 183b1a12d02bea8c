package com.raldario.com.decto;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import decto.sensors.BleSensor;

import org.junit.Test;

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
        waitFor(() -> screen.findViewById(R.id.image_color).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) screen.findViewById(R.id.image_color).getBackground()).getColor() == Color.rgb(200, 40, 10));

        colour.sendColour(0, 128, 255);
        waitFor(() -> ((ColorDrawable) screen.findViewById(R.id.image_color).getBackground()).getColor() == Color.rgb(0, 128, 255));
    }
}
