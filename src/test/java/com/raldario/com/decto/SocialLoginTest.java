/*
 * Signs in with Google by handing back a result intent that carries an email, then checks the
 * login state both locally and on the server. It logs out from the drawer and checks the user is
 * gone from memory and from the local users table. Finally it signs in with Facebook, using the
 * email set on LoginManager.accountEmail.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import DB.T_UsersHandler;
import Tools.DUserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SocialLoginTest extends AppTestBase {

    /** Google sign-in, logout from the drawer, then Facebook sign-in. */
    @Test
    public void googleThenLogoutThenFacebook() throws Exception {
        launchApp();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.button_auth_google);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The sign-in result is faked with only an email extra, which the app takes as the
        // account.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "g@decto.test"));
        waitFor(login::isFinishing);
        assertEquals("g@decto.test", DUserManager.LoggedInUser.Email);
        long id = DUserManager.LoggedInUser.Server_Id;
        assertTrue(Steps.serverUser(id).getBoolean("isLoggedIn"));

        MainActivity main = Steps.launchLoggedIn();
        Steps.drawerItem(main, R.id.nav_logout);
        login = open(LoginActivity.class);
        // The server's logged-in flag is waited for, since it clears after the drawer action has
        // returned.
        waitFor(() -> !Steps.serverUser(id).optBoolean("isLoggedIn"));
        assertNull(DUserManager.LoggedInUser);
        assertNull(new T_UsersHandler(RuntimeEnvironment.getApplication()).GetFirst());

        LoginManager.accountEmail = "f@decto.test";
        click(login, R.id.button_auth_fb);
        waitFor(login::isFinishing);
        assertEquals("f@decto.test", DUserManager.LoggedInUser.Email);
    }
}
