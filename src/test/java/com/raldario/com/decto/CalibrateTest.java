/*
 * Drives calibration of a simulated Bluetooth air sensor sending 20 °C, 40 %, 1000 mBar, through
 * dashboard, air screen and calibrate screen opened in that order. It checks that a temperature
 * factor set on the seek bar scales later readings on both screens while humidity stays raw, that
 * reset restores raw values, and that switching rows keeps a stored factor.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import decto.sensors.BleSensor;

import org.junit.Test;

public class CalibrateTest extends BleTestBase {

    /** The temperature row set to 1.25 scales the later readings of that sensor; humidity keeps 1; reset brings the raw value back. */
    @Test
    public void factorAppliesToLaterReadings() throws Exception {
        MainActivity main = dashboard("calibrate@decto.test");
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:01");
        air.switchOn();
        air.sendAir(20, 40, 1000);
        waitFor(() -> tiles(main).contains("20.0 °C 40.0% 1000.0mBar"));
        click(main, R.id.button_ready);
        AirActivity screen = open(AirActivity.class);
        click(screen, R.id.btnCalibrate);
        CalibrateActivity calibrate = open(CalibrateActivity.class);
        // The raw 20.0 must show first, so a later 25.0 can only come from the factor.
        waitFor(() -> text(calibrate, R.id.txtTemp).equals("20.0"));

        click(calibrate, R.id.btnSelectTemp);
        ((SeekBar) calibrate.findViewById(R.id.seekBar)).setProgress(75);
        assertEquals("1.25", text(calibrate, R.id.txtCoefitsient));
        // A fresh reading is needed because only readings after the factor is set are scaled: 20 ×
        // 1.25 = 25.0.
        air.sendAir(20, 40, 1000);
        waitFor(() -> text(calibrate, R.id.txtTemp).equals("25.0"));
        assertEquals("40.0", text(calibrate, R.id.txtHumidity));
        waitFor(() -> text(screen, R.id.txtAirTemp).equals("25.0 °C"));

        click(calibrate, R.id.btnResetTemp);
        air.sendAir(20, 40, 1000);
        waitFor(() -> text(calibrate, R.id.txtTemp).equals("20.0"));

        // Temperature set to 1.15, then humidity (nothing stored) and temperature picked again: 1.15 is kept.
        click(calibrate, R.id.btnSelectTemp);
        ((SeekBar) calibrate.findViewById(R.id.seekBar)).setProgress(65);
        click(calibrate, R.id.btnSelectHumidity);
        click(calibrate, R.id.btnSelectTemp);
        assertEquals("1.15", text(calibrate, R.id.txtCoefitsient));
        // 20 × 1.15 = 23.0, so the factor kept across the row switch is the one applied.
        air.sendAir(20, 40, 1000);
        waitFor(() -> text(calibrate, R.id.txtTemp).equals("23.0"));
    }
}
