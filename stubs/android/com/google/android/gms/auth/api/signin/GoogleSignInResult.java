// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth) in stubs/.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    /** Null when the sign-in failed. */
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
