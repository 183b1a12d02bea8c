package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import decto.sensors.BleSensor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import GarteZo.DectoStatic;

public class AirAlarmTest extends BleTestBase {

    /** A maximum temperature set on the alarm screen: the phone vibrates once a live reading reaches it, not before. */
    @Test
    public void alarmWhenAReadingCrossesALimit() throws Exception {
        MainActivity main = dashboard("alarm@decto.test");
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:01");
        air.switchOn();
        air.sendAir(25, 40, 1013);
        waitFor(() -> tiles(main).contains("25.0 °C 40.0% 1013.0mBar"));
        click(main, R.id.button_ready);
        AirActivity screen = open(AirActivity.class);
        click(screen, R.id.btnAirAlarm);
        AirAlarmActivity alarm = open(AirAlarmActivity.class);
        type(alarm, R.id.txtbMaxAirTemp, "30");
        click(alarm, R.id.imgBtnSaveAirAlarm);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        startNotificationService();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> DectoStatic.IsNotificationsTaskRunning);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        air.sendAir(30, 40, 1013);
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 500);
    }
}
