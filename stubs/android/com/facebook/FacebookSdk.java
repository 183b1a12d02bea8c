// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk) in stubs/.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The stand-in needs no setup. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
