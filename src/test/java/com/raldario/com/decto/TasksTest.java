/*
 * Provides task-list helpers shared with TaskRulesTest, and one test of the good path.
 * tasksFromDrawer opens the list from the drawer and waits for rows. openTask clicks a row by
 * name. complete reads and confirms the result dialog. waitForScore polls the server total. The
 * test checks the English list and its order, scores a right answer and a light reading at 5
 * points each, and sees both done tasks drop from the list.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class TasksTest extends EligibleUserBase {

    /**
     * Names follow child order, so tests can compare the whole visible order.
     */
    static List<String> names(LinearLayout list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTaskName)).getText().toString());
        }
        return names;
    }

    static TasksActivity tasksFromDrawer(MainActivity main) {
        drawer(main, R.id.imgTasks);
        TasksActivity tasks = open(TasksActivity.class);
        // Waits only for a first row, because the list is filled later; callers that need an exact
        // count wait again.
        waitFor(() -> ((LinearLayout) tasks.findViewById(R.id.lnTasksList)).getChildCount() > 0);
        return tasks;
    }

    static TaskActivity openTask(TasksActivity tasks, String name) {
        LinearLayout list = tasks.findViewById(R.id.lnTasksList);
        // A missing name gives index -1, getChildAt returns null, and the call throws.
        list.getChildAt(names(list).indexOf(name)).findViewById(R.id.lnTaskrow).performClick();
        return open(TaskActivity.class);
    }

    /** Clicks Complete; returns the message shown, after its OK closed the task. */
    static String complete(TaskActivity task) {
        click(task, R.id.btnComplete);
        // The message is read before OK is pressed, because pressing OK closes the task.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(shown).getMessage().toString();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the click time to finish the activity before finishing is checked.
        idleFor(100);
        assertEquals(true, task.isFinishing());
        return message;
    }

    /** Waits until the server holds this total for the user. */
    static void waitForScore(String email, long points) {
        waitFor(() -> {
            try {
                // Reads the score through a server-side login that uses the password pw for the
                // account.
                return server.store.login(email, "pw").getJSONObject("user").getLong("score") == points;
            } catch (Exception e) {
                // The lambda cannot throw checked JSON errors, so they fail the test as
                // AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** The English tasks are listed (not the Estonian one); a right answer and a lumen reading earn their points, and done tasks leave the list. */
    @Test
    public void answerAQuestionAndSubmitASensorReading() throws Exception {
        MainActivity main = eligibleUserApp("tasks@decto.test");
        TasksActivity tasks = tasksFromDrawer(main);
        // The Estonian task is left out, and the four English ones come in this order.
        assertEquals(Arrays.asList("Sober check", "Room light", "Alcohol and the body", "Humidity"), names(tasks.findViewById(R.id.lnTasksList)));

        TaskActivity question = openTask(tasks, "Alcohol and the body");
        // Id 0 is the first option, which here is the right one.
        RadioButton right = question.findViewById(0);
        assertEquals("0.1 per mille", right.getText().toString());
        right.setChecked(true);
        assertEquals("Good! 5p", complete(question));
        waitForScore("tasks@decto.test", 5);

        plugLightSensor(main);
        // GPS is on, so Complete scores instead of opening the GPS settings dialog that
        // TaskRulesTest expects.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TaskActivity task = openTask(tasks, "Room light");
        click(task, R.id.btnSelectSensor);
        MainActivity picker = open(MainActivity.class);
        waitFor(() -> picker.findViewById(R.id.button_ready) != null);
        // Cleared so that open() takes the TaskActivity the picker restarts.
        clearStarted();
        click(picker, R.id.button_ready);
        TaskActivity withSensor = open(TaskActivity.class);
        TextView value = withSensor.findViewById(R.id.txtSensorValue);
        // Waits for any text, then asserts it exactly, so a wrong value fails instead of timing
        // out.
        waitFor(() -> value.getText().length() > 0);
        assertEquals("200.0lux", value.getText().toString());
        assertEquals("Task completed! 5p", complete(withSensor));
        // 5 points for the question plus 5 for the reading make 10.
        waitForScore("tasks@decto.test", 10);

        TasksActivity again = tasksFromDrawer(main);
        waitFor(() -> names(again.findViewById(R.id.lnTasksList)).size() == 2);
        // The two finished tasks are gone; the rest keep their order.
        assertEquals(Arrays.asList("Sober check", "Humidity"), names(again.findViewById(R.id.lnTasksList)));
    }
}
