// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk) in stubs/.
package com.facebook.login;

public class LoginManager {

    /**
     * The Facebook account signed in on the device, which a LoginButton click logs in with. A test
     * sets it; with a null e-mail the user cancels the login.
     */
    public static String accountEmail;
    public static String accountName;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** The stand-in keeps no session, so there is nothing to end. */
    public void logOut() {
    }
}
