// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth) in stubs/.
package com.google.android.gms.auth.api.signin;

/**
 * The stand-in's sign-in always gives the e-mail, so the options hold nothing.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
