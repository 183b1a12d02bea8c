// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk) in stubs/.
package com.facebook;

/**
 * Names the account that logged in; GraphRequest.newMeRequest answers with it.
 */
public class AccessToken {

    final String email;
    final String name;

    public AccessToken(String email, String name) {
        this.email = email;
        this.name = name;
    }
}
