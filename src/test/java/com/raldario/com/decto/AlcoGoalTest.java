/*
 * Walks a sober-days goal through its life against the test server. The goal screen is reached
 * from the calendar's menu each time; its spinner is chosen and the set button pressed. The
 * server's goal list is read back to check what was stored, and the score to check what was
 * earned. Backdating the goal on the server lets its days pass at once, so a later sober blow
 * finishes it.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlcoGoalTest extends AlcoExtrasTestBase {

    /**
     * The goal is set from the calendar's menu, shown again from the server, removed; while a goal
     * runs a sober blow earns 10 points, once its days have passed it earns its reward and is
     * marked done on the server.
     */
    @Test
    public void goalSetRemovedThenDoneAfterSoberBlow() throws Exception {
        MainActivity main = dashboard("goal@mail.example");
        // The server keys its goals by this user id.
        long user = EligibleUserBase.serverId("goal@mail.example");

        AlcoGoalActivity goal = goalScreen(main);
        choose(goal, "7");
        waitFor(() -> "The goal has been set to 7 days".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, goals(user).getJSONObject(0).getInt("sober_days"));
        goal.finish();
        AlcoGoalActivity again = goalScreen(main);
        // Reopening the screen shows the 7 read back as the spinner's selection.
        waitFor(() -> "7".equals(((Spinner) again.findViewById(R.id.spinner_days)).getSelectedItem()));
        choose(again, "-");
        waitFor(() -> "The goal has been removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, goals(user).length());

        choose(again, "2");
        waitFor(() -> goals(user).length() == 1);
        AlcoActivity screen = alcoScreen(main);
        blow(screen, 0.0);
        waitFor(() -> serverScore("goal@mail.example") == 10);
        // Backdates the goal by 2 days on the server, matching its length, so the next blow finds
        // its days passed.
        server.store.backdateGoals("goal@mail.example", 2);
        blow(screen, 0.0);
        waitFor(() -> "Achieved sober goal 2 days".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
        // The score rises from 10 to 30, so this blow together with its reward adds 20.
        waitFor(() -> serverScore("goal@mail.example") == 30);
        reward.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog marks the goal done: its done_date is no longer null.
        waitFor(() -> !goals(user).optJSONObject(0).isNull("done_date"));
        assertFalse(reward.isShowing());

        // A new goal set over the one shown is the one shown next time.
        AlcoGoalActivity shown = goalScreen(main);
        waitFor(() -> "2".equals(((Spinner) shown.findViewById(R.id.spinner_days)).getSelectedItem()));
        choose(shown, "3");
        waitFor(() -> "The goal has been set to 3 days".equals(ShadowToast.getTextOfLatestToast()));
        shown.finish();
        AlcoGoalActivity next = goalScreen(main);
        waitFor(() -> "3".equals(((Spinner) next.findViewById(R.id.spinner_days)).getSelectedItem()));
    }

    /** The goal screen from the calendar's menu, as the drawer opens it. */
    private static AlcoGoalActivity goalScreen(MainActivity main) {
        EligibleUserBase.drawer(main, R.id.imgCalendar);
        CalendarActivity calendar = open(CalendarActivity.class);
        shadowOf(calendar).clickMenuItem(R.id.btnGoals);
        return open(AlcoGoalActivity.class);
    }

    /**
     * Selects the spinner item equal to days, then presses set; if no item matches, the previous
     * selection is what gets submitted.
     */
    private static void choose(AlcoGoalActivity goal, String days) {
        Spinner spinner = goal.findViewById(R.id.spinner_days);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(days)) spinner.setSelection(i);
        }
        click(goal, R.id.button_set_goal);
    }

    /**
     * Turns the checked JSONException into an AssertionError so that the waitFor lambdas can call
     * this.
     */
    private static JSONArray goals(long user) {
        try {
            return server.store.goals(user).getJSONArray("user_alco_goals");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
