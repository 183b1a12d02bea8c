package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TruthOrDareTest extends AlcoExtrasTestBase {

    /**
     * From the breathalyser's games menu: each spin of the bottle shows one of the server's
     * entries in the phone's language; a question answered right earns its points, once.
     */
    @Test
    public void spinShowsEntriesAndRightAnswerScores() throws Exception {
        MainActivity main = dashboard("tod@mail.example");
        AlcoActivity screen = alcoScreen(main);
        click(screen, R.id.btnGames);
        click(screen, R.id.layout_tod);
        TruthOrDareActivity game = open(TruthOrDareActivity.class);

        List<String> entries = Arrays.asList("Beer is older than wine.", "Coffee makes you sober faster.",
                "What was the silliest thing you did at a party?", "Sing the chorus of your favourite song.");
        String shown;
        do {
            spin(game);
            shown = text(game, R.id.text_tod_text);
            assertTrue(shown, entries.contains(shown));
        } while (!shown.equals("Beer is older than wine."));
        assertEquals(View.VISIBLE, game.findViewById(R.id.image_like).getVisibility());
        click(game, R.id.image_like);
        assertEquals("5p", text(game, R.id.text_points));
        waitFor(() -> serverScore("tod@mail.example") == 5);
        click(game, R.id.image_dislike);
        assertEquals("", text(game, R.id.text_points));
    }

    /** A fast downward swipe over the screen, then the bottle's spin to its end. */
    private static void spin(TruthOrDareActivity game) {
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, 300, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 500, 0));
        idleFor(3500);
    }
}
