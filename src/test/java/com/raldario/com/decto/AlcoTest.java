/*
 * Runs one breathalyser session end to end. A profile of age, height and weight is filled in
 * first. The simulated sensor is then stepped through idle, warming, blow and done states while
 * the screen's text follows each one. A result of 0.4 ‰ is checked for its stage colours, level
 * text, sobering estimate, points, stored reading and server score. The same session then takes a
 * photo, opens a game, sends a too-weak blow that must change nothing, sends a 0.5 ‰ blow, and
 * finally switches the sensor off while another stays on.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import decto.sensors.BleSensor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import DB.T_ReadingsHandler;
import Tools.Enums.AlcoSensorState;
import Tools.Enums.AlcoSensorState2;

public class AlcoTest extends BleTestBase {

    /**
     * A blow on the breathalyser: warming, blowing, then the BAC with its stage marked, the result
     * saved with its points and a sobering estimate from the profile; then a photo of the result
     * and the games menu.
     */
    @Test
    public void blowGivesBacStagesPointsAndEstimate() throws Exception {
        MainActivity main = dashboard("alco@decto.test");
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        ProfileActivity profile = open(ProfileActivity.class);
        type(profile, R.id.txtAge, "30");
        type(profile, R.id.txtLength, "170");
        type(profile, R.id.txtWeight, "70");
        // The values typed here feed the 2.9-hour sobering estimate checked below.
        profile.finish();

        // The host reports a camera, since the photo step below expects a capture intent to be
        // started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        BleSensor alco = new BleSensor(BleSensor.ALCO, "C0:FF:EE:00:00:03");
        alco.switchOn();
        alco.sendAlco((int) AlcoSensorState.Idle, (int) AlcoSensorState2.Idle, 0);
        waitFor(() -> tiles(main).contains("0.0‰"));
        click(main, R.id.button_ready);
        AlcoActivity screen = open(AlcoActivity.class);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Start"));

        alco.sendAlco((int) AlcoSensorState.Warming, (int) AlcoSensorState2.WarmingHi, 0);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Warming up"));
        alco.sendAlco((int) AlcoSensorState.Blow, (int) AlcoSensorState2.Blow, 0.2);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Blow"));
        alco.sendAlco((int) AlcoSensorState.Done, (int) AlcoSensorState2.Done, 0.4);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("0.4‰"));
        // At 0.4 ‰ the first two stage labels are coloured red and orange, and the third stays
        // black.
        assertEquals(Color.rgb(247, 0, 0), ((TextView) screen.findViewById(R.id.txtSubClinicalNrtxt)).getCurrentTextColor());
        assertEquals(Color.rgb(247, 147, 30), ((TextView) screen.findViewById(R.id.txtEuphoriaNrtxt)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.txtExcitementNrtxt)).getCurrentTextColor());
        assertEquals("Sober as a judge.", text(screen, R.id.txtDrunkLevel));
        assertEquals("The estimated time of sobering is approximately 2.9 hours", text(screen, R.id.txtSoberingTime));
        waitFor(() -> text(screen, R.id.txtPoints).equals("20"));
        waitFor(() -> serverScore("alco@decto.test") == 20);
        T_ReadingsHandler readings = new T_ReadingsHandler(RuntimeEnvironment.getApplication());
        // Sensor type "3" holds the breathalyser's readings; its newest row keeps the value as
        // text.
        assertEquals("0.4", readings.GetLastSavedReadingDBRowBySensorType("3").ReadingValue);

        click(screen, R.id.alco_imgPhoto);
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture comes back OK with no data, and the newest reading row is read again for its
        // photo path.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        String photo = readings.GetLastSavedReadingDBRowBySensorType("3").PhtotoPath;
        assertTrue(photo, photo.endsWith(".jpg"));

        click(screen, R.id.btnGames);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_games_menu).getVisibility());
        click(screen, R.id.layout_tod);
        assertEquals(TruthOrDareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A blow too weak: the sensor says so, nothing is saved and no points change.
        int saved = readings.GetReadingsOrderbyDateDescCount("3");
        alco.sendAlco((int) AlcoSensorState.Warming, (int) AlcoSensorState2.WarmingHi, 0);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Warming up"));
        alco.sendAlco((int) AlcoSensorState.Done, (int) AlcoSensorState2.DoneError, 0);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("The blow was too weak. Try again."));
        // Two seconds of looper time give any save or score update the chance to happen before the
        // counts are compared.
        idleFor(2000);
        assertEquals(saved, readings.GetReadingsOrderbyDateDescCount("3"));
        assertEquals(20, serverScore("alco@decto.test"));

        // A blow of exactly 0.5 ‰ is in the lowest band, as its stage is.
        alco.sendAlco((int) AlcoSensorState.Warming, (int) AlcoSensorState2.WarmingHi, 0);
        waitFor(() -> text(screen, R.id.txtAlcoAmount).equals("Warming up"));
        alco.sendAlco((int) AlcoSensorState.Done, (int) AlcoSensorState2.Done, 0.5);
        // 40 is 20 more than before, so 0.5 earns as many points as 0.4 did.
        waitFor(() -> serverScore("alco@decto.test") == 40);
        assertEquals("Sober as a judge.", text(screen, R.id.txtDrunkLevel));

        // The breathalyser switched off while another sensor is on: a tap on the amount does nothing.
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:11");
        air.switchOn();
        air.sendAir(20, 40, 1000);
        // Two tiles: the breathalyser and the air sensor.
        waitFor(() -> tiles(main).size() == 2);
        alco.switchOff();
        // Its reading is dropped after 15 s without news.
        waitFor(30000, () -> tiles(main).size() == 1);
        // No assertion follows: the test passes if this tap runs without an exception.
        click(screen, R.id.txtAlcoAmount);
    }
}
