/*
 * Drives the first-run start screen as a user who is logged in but not eligible. It picks a
 * language, then checks that the choice is stored in the settings and applied as the resources'
 * locale. It then submits an activation code and checks that the refusal is shown while the screen
 * stays open.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import Resources.SavedSettings;
import Tools.DUserManager;
import Tools.Enums.SettingsEnums;

import java.util.Locale;

import org.junit.Test;

public class ActivationTest extends AppTestBase {

    /** The language chosen on StartActivity is saved and applied; the activation code is refused with the licence side's error. */
    @Test
    public void languageThenCodeRefused() throws Exception {
        // Registered only, with no eligibility set, so the account still lacks it when the test
        // ends.
        server.store.register("a@decto.test", "pw");
        logIn("a@decto.test", "pw");
        // Drops the activities logIn started, so that open below reads the one started by the
        // fresh launch.
        clearStarted();
        launchApp();
        StartActivity start = open(StartActivity.class);

        ((Spinner) start.findViewById(R.id.spinner_language)).setSelection(1);
        click(start, R.id.button_next);
        assertEquals("Eesti", SavedSettings.GetSettingsValueBySettingName(SettingsEnums.SettingsNamesEnum.Language));
        assertEquals(new Locale("et", "EE"), start.getResources().getConfiguration().locale);
        assertEquals(View.VISIBLE, start.findViewById(R.id.layout_code).getVisibility());

        type(start, R.id.edittext_code, "DECTO-1234");
        click(start, R.id.button_next);
        TextView error = (TextView) start.findViewById(R.id.text_error);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("This code is not valid", error.getText().toString());
        assertFalse(start.isFinishing());
        assertFalse(DUserManager.LoggedInUser.IsEligable());
    }
}
