/*
 * Opens settings from the drawer of a logged-in eligible user, checks the device id and the two
 * link rows, then flips each toggle, picks the second radius and the third language. The language
 * pick recreates the activity, so it runs inside Steps.recreating. Reopening settings must show
 * every switch off, the -80db radius and the Russian language name.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;

import Tools.Enums.UrlsList;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static int switchShown(SettingsActivity settings, int id) {
        // A switch's state is read from the drawable resource its background was created from.
        return shadowOf(settings.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String nextPage() {
        // Returns the data uri of the next activity the app started, such as the page a link row
        // opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /** The toggles, the radius and the language chosen are kept; the links open their pages; the device id shows. */
    @Test
    public void settingsKept() throws Exception {
        // A fixed ANDROID_ID is stored before launch, so the phone id row can be matched exactly.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        eligibleAccount("s@decto.test", "pw");
        logIn("s@decto.test", "pw");
        MainActivity main = Steps.launchLoggedIn();
        Steps.drawerItem(main, R.id.imgSettings);
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("a1b2c3d4", text(settings, R.id.txtPhoneIdtxt));

        click(settings, R.id.tblrowPolicy);
        assertEquals(UrlsList.DectoPolicyUrl, nextPage());
        click(settings, R.id.tblrowGetMoreSensors);
        assertEquals("http://sensors.example", nextPage());

        // The checks after reopening expect each of these switches to be off after this single
        // click.
        click(settings, R.id.chkKeepLocalreadings);
        click(settings, R.id.tblrowShowReadingsOnMainView);
        click(settings, R.id.chkPlaySounds);
        click(settings, R.id.tblrowMaxFirstConnectRadius);
        // Item 1 is the second radius choice, shown afterwards as -80db.
        shadowOf(Steps.dialog(settings.getString(R.string.MaximumConnectRadius))).clickOnItem(1);
        click(settings, R.id.tblrowLanguage);
        ShadowAlertDialog languages = shadowOf(Steps.dialog(settings.getString(R.string.SelectLanguage)));
        Steps.recreating(() -> {
            languages.clickOnItem(2);
            idleFor(100);
        });
        // Item 2 of the language list sets the default locale to Russian, Russia.
        assertEquals(new Locale("ru", "RU"), Locale.getDefault());

        // Clears the record of started activities, so later reads see only what starts from here
        // on.
        clearStarted();
        Steps.drawerItem(main, R.id.imgSettings);
        settings = open(SettingsActivity.class);
        assertEquals(R.drawable.switch_off, switchShown(settings, R.id.chkKeepLocalreadings));
        assertEquals(R.drawable.switch_off, switchShown(settings, R.id.chkShowReadings));
        assertEquals(R.drawable.switch_off, switchShown(settings, R.id.chkPlaySounds));
        assertEquals(settings.getString(R.string.MaximumConnectRadius) + " -80db", text(settings, R.id.txtMaxFirstConnectRadius));
        assertEquals("Русский", text(settings, R.id.txtLanguageTxt));
    }
}
