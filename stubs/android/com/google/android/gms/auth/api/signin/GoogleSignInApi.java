// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth) in stubs/.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The sign-in intent goes to the host; the Intent it hands back names the chosen account's e-mail
 * in the EXTRA_EMAIL extra. No Intent or no e-mail means the sign-in failed.
 */
public class GoogleSignInApi {

    public static final String EXTRA_EMAIL = "email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }

    /** The stand-in keeps no session, so there is nothing to end. */
    public void signOut(GoogleApiClient client) {
    }
}
