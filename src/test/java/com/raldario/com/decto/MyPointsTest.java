/*
 * Earns points through the tasks screens by answering a fact and a question with their first
 * option and waiting until the server score reaches 7. It then opens My points from the drawer and
 * checks the total line and both history rows.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

public class MyPointsTest extends EligibleUserBase {

    /**
     * Reads a child's text inside one history row rather than the whole screen.
     */
    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Points from a fact and a question: My points shows their total and each entry, newest first. */
    @Test
    public void totalAndHistory() throws Exception {
        MainActivity main = eligibleUserApp("points@decto.test");
        TasksActivity tasks = TasksTest.tasksFromDrawer(main);
        TaskActivity fact = TasksTest.openTask(tasks, "Humidity");
        ((RadioButton) fact.findViewById(0)).setChecked(true);
        TasksTest.complete(fact);
        TaskActivity question = TasksTest.openTask(tasks, "Alcohol and the body");
        ((RadioButton) question.findViewById(0)).setChecked(true);
        TasksTest.complete(question);
        // The 7 is the sum of the two entries asserted below: 2 for the fact plus 5 for the
        // question.
        TasksTest.waitForScore("points@decto.test", 7);

        drawer(main, R.id.imgMyPoints);
        MyPointsActivity points = open(MyPointsActivity.class);
        assertEquals("7 points", ((TextView) points.findViewById(R.id.txtMyPoints)).getText().toString());
        LinearLayout history = points.findViewById(R.id.lnScoreList);
        assertEquals(2, history.getChildCount());
        // The question, completed last, is the first row.
        assertEquals("Answered a question", text(history.getChildAt(0), R.id.txtHowEarned));
        assertEquals("5 p", text(history.getChildAt(0), R.id.txtScore));
        assertEquals("Read a fact", text(history.getChildAt(1), R.id.txtHowEarned));
        assertEquals("2 p", text(history.getChildAt(1), R.id.txtScore));
    }
}
