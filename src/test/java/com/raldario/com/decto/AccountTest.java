/*
 * Drives LoginActivity through a failed login, a sign-up with a taken e-mail and a successful
 * sign-up against server.store. It then relaunches the app to check where a new account lands.
 * Each step clicks or types, lets 300 ms of work run and waits for the expected toast or state.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    private static void toastSaying(String text) {
        // Only the latest toast is compared, so a wait ends only when the expected message is the
        // newest one.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Wrong password and a taken e-mail show the server's error; a new account is not eligible, so the launcher sends it to StartActivity. */
    @Test
    public void signUpAndLogInWithEmail() throws Exception {
        server.store.register("taken@decto.test", "secret");
        launchApp();
        LoginActivity login = open(LoginActivity.class);

        click(login, R.id.button_auth_email);
        idleFor(300);
        type(login, R.id.text_login_email, "taken@decto.test");
        type(login, R.id.text_login_password, "wrong");
        click(login, R.id.button_login);
        idleFor(300);
        toastSaying("Wrong e-mail or password");

        click(login, R.id.image_close);
        idleFor(300);
        click(login, R.id.button_go_signup);
        idleFor(300);
        type(login, R.id.text_signup_email, "taken@decto.test");
        type(login, R.id.text_signup_password, "pw");
        type(login, R.id.text_signup_password2, "pw");
        click(login, R.id.button_signup);
        idleFor(300);
        toastSaying("This e-mail is already registered");

        // The password fields still hold "pw", so only the e-mail changes for this second sign-up.
        type(login, R.id.text_signup_email, "new@decto.test");
        click(login, R.id.button_signup);
        idleFor(300);
        waitFor(login::isFinishing);
        // The account is checked on the server store itself, not through the app.
        assertFalse(server.store.login("new@decto.test", "pw").has("error"));

        clearStarted();
        launchApp();
        open(StartActivity.class);
    }
}
