/*
 * Runs one long story on an eligible user's app, using the list and dialog helpers of TasksTest. A
 * wrong answer scores nothing and shows the right one. A sensor task is refused with no sensor,
 * with a sensor of the wrong type (light where ALCO is wanted), and with location off, where a GPS
 * settings dialog appears. Answered tasks leave the list even when wrong, and the score stays 0
 * locally and on the server. The radio button checked last is the one scored. Finally, a sensor
 * task left with Back and destroyed must leave no new threads behind.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import Tools.DUserManager;

public class TaskRulesTest extends EligibleUserBase {

    /**
     * A wrong answer earns nothing and shows the right one; a sensor task takes no reading without
     * a sensor, nor one of another type, nor, where a location is needed, with location off.
     */
    @Test
    public void wrongAnswerAndRefusedReadings() throws Exception {
        MainActivity main = eligibleUserApp("rules@decto.test");
        TasksActivity tasks = TasksTest.tasksFromDrawer(main);
        TaskActivity fact = TasksTest.openTask(tasks, "Humidity");
        ((RadioButton) fact.findViewById(1)).setChecked(true);
        assertEquals("Wrong answer 0p\nThe right answer is: True", TasksTest.complete(fact));

        TaskActivity sober = TasksTest.openTask(tasks, "Sober check");
        // Nothing is plugged in yet, so picking a sensor only toasts, and Complete without a pick
        // asks for one.
        click(sober, R.id.btnSelectSensor);
        assertEquals("No connected sensors", ShadowToast.getTextOfLatestToast());
        click(sober, R.id.btnComplete);
        assertEquals("Select a sensor", ShadowToast.getTextOfLatestToast());

        plugLightSensor(main);
        click(sober, R.id.btnSelectSensor);
        MainActivity picker = open(MainActivity.class);
        waitFor(() -> picker.findViewById(R.id.button_ready) != null);
        // Cleared so that open() gets the TaskActivity the picker starts, not an earlier one.
        clearStarted();
        click(picker, R.id.button_ready);
        TaskActivity withLight = open(TaskActivity.class);
        waitFor(() -> ((TextView) withLight.findViewById(R.id.txtSensorValue)).getText().toString().equals("200.0lux"));
        click(withLight, R.id.btnComplete);
        // Sober check needs an ALCO sensor, so the light reading is refused and the wanted type is
        // named.
        assertEquals("Select a sensor ALCO", ShadowToast.getTextOfLatestToast());

        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so neither GPS nor network location is available.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TaskActivity room = TasksTest.openTask(tasks, "Room light");
        // Room light shows the plugged light sensor's value without a pick; Complete then stops at
        // the GPS settings dialog instead of scoring.
        waitFor(() -> ((TextView) room.findViewById(R.id.txtSensorValue)).getText().toString().equals("200.0lux"));
        click(room, R.id.btnComplete);
        assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        TasksActivity again = TasksTest.tasksFromDrawer(main);
        // Humidity is gone after its wrong answer, so 4 tasks become 3.
        waitFor(() -> TasksTest.names(again.findViewById(R.id.lnTasksList)).size() == 3);
        assertEquals(Arrays.asList("Sober check", "Room light", "Alcohol and the body"), TasksTest.names(again.findViewById(R.id.lnTasksList)));
        assertEquals(0, DUserManager.LoggedInUser.Score);
        TasksTest.waitForScore("rules@decto.test", 0);

        // The answer picked last is the one scored: the right one, then a wrong one, is wrong.
        TaskActivity question = TasksTest.openTask(again, "Alcohol and the body");
        ((RadioButton) question.findViewById(0)).setChecked(true);
        ((RadioButton) question.findViewById(1)).setChecked(true);
        // Id 0 is the right option (0.1 per mille); checking id 1 afterwards clears it, and the
        // result is wrong.
        assertEquals("Wrong answer 0p\nThe right answer is: 0.1 per mille", TasksTest.complete(question));

        // A sensor task left with Back stops reading the sensor once the host destroys it.
        Set<Thread> before = threadsOf(TaskActivity.class);
        LinearLayout list = again.findViewById(R.id.lnTasksList);
        list.getChildAt(TasksTest.names(list).indexOf("Sober check")).findViewById(R.id.lnTaskrow).performClick();
        // Built by hand from the started intent, so pause, stop and destroy can be driven one by
        // one, which open() does not allow.
        ActivityController<TaskActivity> soberAgain = Robolectric.buildActivity(TaskActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        soberAgain.get().onBackPressed();
        soberAgain.pause().stop().destroy();
        // Passes once no thread outside the earlier snapshot is still there.
        waitFor(() -> before.containsAll(threadsOf(TaskActivity.class)));
    }
}
