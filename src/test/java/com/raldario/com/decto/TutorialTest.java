/*
 * Checks the tutorial offer and the Help item. Accepting the start-up dialog opens a player loaded
 * with the server's English video id. After the language is switched in Settings to one with no
 * tutorial, Help opens the help page as a URL.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class TutorialTest extends AppTestBase {

    private static boolean started() {
        // Peeks without taking the intent, so the intent is still there to be read afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The tutorial offered at start plays the server's video; Help in a language with no tutorial opens the help page. */
    @Test
    public void tutorialPlaysServersVideo() throws Exception {
        eligibleAccount("v@decto.test", "pw");
        logIn("v@decto.test", "pw");
        MainActivity main = Steps.launchLoggedIn();
        Steps.press(Steps.dialog(main.getString(R.string.watch_tutorial)), DialogInterface.BUTTON_POSITIVE);
        TutorialActivity tutorial = open(TutorialActivity.class);
        assertEquals("decto-tutorial-en", ((YouTubePlayerView) tutorial.findViewById(R.id.youtube_player)).getPlayer().getVideoId());

        Steps.drawerItem(main, R.id.imgSettings);
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.tblrowLanguage);
        ShadowAlertDialog languages = shadowOf(Steps.dialog(settings.getString(R.string.SelectLanguage)));
        // Picking a language recreates the activity, so the pick runs inside recreating; item 3 is
        // the language without a tutorial.
        Steps.recreating(() -> {
            languages.clickOnItem(3);
            idleFor(100);
        });
        // Cleared so started() can only see what Help launches.
        clearStarted();
        Steps.drawerItem(main, R.id.imgHelp);
        waitFor(TutorialTest::started);
        assertEquals("http://sensorapp.example/Help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
