/*
 * Checks that the air screen, opened from the dashboard tile, shows each value of the sensor's
 * latest packet and updates when a new one arrives.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import decto.sensors.BleSensor;

import org.junit.Test;

public class AirTest extends BleTestBase {

    /** The air tile opens the air screen, which shows the sensor's temperature, humidity and pressure as they change. */
    @Test
    public void airScreenFollowsTheSensor() throws Exception {
        MainActivity main = dashboard("air@decto.test");
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:01");
        air.switchOn();
        air.sendAir(21.5, 40, 1013.2);
        waitFor(() -> tiles(main).contains("21.5 °C 40.0% 1013.2mBar"));

        click(main, R.id.button_ready);
        AirActivity screen = open(AirActivity.class);
        waitFor(() -> text(screen, R.id.txtAirTemp).equals("21.5 °C"));
        assertEquals("40.0 %", text(screen, R.id.txtAirHumidity));
        assertEquals("1013.2 mBar", text(screen, R.id.txtAirPressure));

        // Whole numbers still show one decimal: 25 becomes 25.0 °C and 1000 becomes 1000.0 mBar,
        // each with a space before the unit, unlike the tile's text.
        air.sendAir(25, 55.5, 1000);
        waitFor(() -> text(screen, R.id.txtAirTemp).equals("25.0 °C"));
        assertEquals("55.5 %", text(screen, R.id.txtAirHumidity));
        assertEquals("1000.0 mBar", text(screen, R.id.txtAirPressure));
    }
}
