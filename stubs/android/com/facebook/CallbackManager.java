// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk) in stubs/.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login answers straight from the LoginButton, so no activity result is Facebook's.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
