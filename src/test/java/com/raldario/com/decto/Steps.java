package com.raldario.com.decto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import WebServices.In.UsersReader;
import WebServices.Out.UserInfoSender;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Steps that several of the account tests take. */
final class Steps extends AppTestBase {

    /** Taps a drawer item that the user can see. */
    static void drawerItem(MainActivity main, int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(id).isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open dialog with this title or message, waited for (answers from the server open some). */
    static AlertDialog dialog(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
                        || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses a button of a dialog (its listener runs from the main looper). */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idleFor(100);
    }

    /**
     * A step after which the app recreates an activity: Robolectric's recreate wants the new
     * activity's window drawn at once, which the paused Choreographer of AppTestBase does not do.
     */
    static void recreating(Runnable step) {
        ShadowChoreographer.setPaused(false);
        try {
            step.run();
        } finally {
            ShadowChoreographer.setPaused(true);
        }
    }

    /** The account as the server holds it. */
    static JSONObject serverUser(long id) {
        try {
            return server.store.refresh(id).getJSONObject("user");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's screen, once the calls about the user that it starts have come back. */
    static MainActivity launchLoggedIn() {
        clearStarted();
        MainActivity main = launchApp();
        waitFor(Steps::noUserCall);
        return main;
    }

    /** ProfileActivity from the drawer's header, once its reload of the user has come back. */
    static ProfileActivity openProfile() {
        ((NavigationView) launchLoggedIn().findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        ProfileActivity profile = open(ProfileActivity.class);
        waitFor(Steps::noUserCall);
        return profile;
    }

    /** No reload of the user and no message about the user is on its way. */
    private static boolean noUserCall() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(frame ->
                frame.getClassName().startsWith(UsersReader.class.getName()) || frame.getClassName().startsWith(UserInfoSender.class.getName()));
    }
}
