package com.raldario.com.decto;

import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import decto.sensors.BleSensor;

import org.junit.Test;

public class LumenTest extends BleTestBase {

    /**
     * The light tile opens the light screen with the live lux; its Light catcher counts while the
     * light is held in the target ring (found by raising the light step by step, as a player does)
     * and pays a point after 5 seconds, which the server then holds.
     */
    @Test
    public void lightScreenAndLightCatcher() throws Exception {
        MainActivity main = dashboard("lumen@decto.test");
        BleSensor light = new BleSensor(BleSensor.LIGHT, "C0:FF:EE:00:00:02");
        light.switchOn();
        light.sendLight(120);
        waitFor(() -> tiles(main).contains("120.0lux"));
        click(main, R.id.button_ready);
        LumenActivity screen = open(LumenActivity.class);
        waitFor(() -> text(screen, R.id.txtLux).equals("120 lux"));

        click(screen, R.id.btnLightCatcher);
        LightCatcherActivity game = open(LightCatcherActivity.class);
        // Once shown and laid out, the game's window gets the focus, as on a device.
        idleFor(100);
        game.onWindowFocusChanged(true);
        ProgressBar seconds = game.findViewById(R.id.progressSeconds);
        int[] lux = {30};
        light.sendLight(lux[0]);
        waitFor(() -> {
            if (seconds.getProgress() > 0) {
                return true;
            }
            if (text(game, R.id.txtLuxAmount).equals(String.valueOf(lux[0]))) {
                lux[0] += 5;
                light.sendLight(lux[0]);
            }
            return false;
        });
        waitFor(() -> seconds.getProgress() >= 25);
        waitFor(() -> text(game, R.id.txtPoints).equals("+1"));
        waitFor(() -> serverScore("lumen@decto.test") == 1);

        // The seconds shown are real ones: two more of them take about two seconds, not four.
        int from = seconds.getProgress();
        long start = System.currentTimeMillis();
        waitFor(() -> seconds.getProgress() >= from + 20);
        long took = System.currentTimeMillis() - start;
        assertTrue("2.0 s shown after " + took + " ms", took < 3500);
    }
}
