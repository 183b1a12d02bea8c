package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TongueTwisterTest extends AlcoExtrasTestBase {

    /**
     * From the breathalyser's games menu: the twister is read aloud to the phone's recognizer;
     * an exact reading earns the level's points, a slip earns none at the easy level and part of
     * them at the hard one.
     */
    @Test
    public void readAloudIsScored() throws Exception {
        MainActivity main = dashboard("twister@mail.example");
        AlcoActivity screen = alcoScreen(main);
        click(screen, R.id.btnGames);
        click(screen, R.id.layouot_tongueTwister);
        TongueTwisterActivity game = open(TongueTwisterActivity.class);
        idleFor(100);
        String twister = text(game, R.id.txtTwister);
        assertTrue(twister, Arrays.asList("Red lorry, yellow lorry.", "She sells sea shells by the sea shore.").contains(twister));

        say(game, twister.toUpperCase());
        assertEquals(twister.toUpperCase(), text(game, R.id.txtUserResult));
        assertEquals("+1", text(game, R.id.txtScore));
        waitFor(() -> serverScore("twister@mail.example") == 1);

        waitFor(() -> text(game, R.id.txtScore).isEmpty());
        say(game, twister.replace("l", "r"));
        assertEquals("", text(game, R.id.txtScore));
        assertEquals(game.getColor(R.color.darkred), ((TextView) game.findViewById(R.id.txtUserResult)).getCurrentTextColor());

        click(game, R.id.txtLevelHard);
        assertEquals("The sixth sick sheikh's sixth sheep's sick.", text(game, R.id.txtTwister));
        say(game, "The sixth sick sheik's sixth sheep's sick.");
        assertEquals("+5", text(game, R.id.txtScore));
        waitFor(() -> serverScore("twister@mail.example") == 6);
    }

    /** The recognizer that the app asks for hears the words and hands them back as the host does. */
    private static void say(TongueTwisterActivity game, String words) {
        click(game, R.id.imgRecord);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        shadowOf(game).receiveResult(ask, Activity.RESULT_OK, heard);
    }
}
