/*
 * Checks the air sensor's temperature alarm two ways. The first test goes through the screens: a
 * reading is shown, a maximum of 30 is saved on the alarm screen, and the notification service
 * starts. The vibrator then stays silent at 25 °C but runs for 500 ms at 30 °C. The second test
 * skips the screens: it writes the limit into the settings table and fills the static reading list
 * by hand, then calls the alarm helper twice.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import decto.sensors.BleSensor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import DB.T_SettingsHandler;

import GarteZo.DectoStatic;

import Helpers.SensorReadingAlarmHelper;

import Models.SensorReading;

import Resources.SavedSettings;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;

import Tools.Enums.SettingsEnums;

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
        // The toast confirms the limit was saved before the service that reads it is started.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        startNotificationService();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> DectoStatic.IsNotificationsTaskRunning);
        // Baseline: at 25 °C, below the limit, nothing has vibrated yet.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        air.sendAir(30, 40, 1013);
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 500);
    }

    /** Two entries of one sensor, their equal serials read apart: once one alarms, the other keeps quiet for 30 s too. */
    @Test
    public void entriesOfOneSensorShareTheThrottle() {
        // The setting's key is the enum name followed by the sensor serial, so this limit applies
        // only to serial AIR-1.
        new T_SettingsHandler(DectoStatic.MainContext).SaveOrUpdate(SettingsEnums.SettingsNamesEnum.MaxAirAlarmaTemp + "AIR-1", "30");
        SavedSettings.RefreshAllSettingsList();
        Lists.Init();
        SensorReading first = new SensorReading(), second = new SensorReading();
        for (SensorReading reading : new SensorReading[] {first, second}) {
            reading.Sensor_Type = "1";
            // A new String each time makes the two serials equal in content but distinct objects.
            reading.Sensor_Serial = new String("AIR-1");
            Lists.allSensorReadings.add(reading);
        }
        first.TempCelsius = 30.0;
        SensorReadingAlarmHelper.SetNotificationsIfNeeded();
        assertTrue(AllStaticVariables.NeedToNotifyAlarma);
        AllStaticVariables.NeedToNotifyAlarma = false;
        second.TempCelsius = 31.0;
        SensorReadingAlarmHelper.SetNotificationsIfNeeded();
        assertFalse(AllStaticVariables.NeedToNotifyAlarma);
        // The list is static; clearing it keeps these readings from reaching later tests in this
        // JVM.
        Lists.allSensorReadings.clear();
    }
}
