// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk) in stubs/.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "me" request: answers with the e-mail and name of the token's account.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The answer always holds e-mail and name, whatever fields are asked for. */
    public void setParameters(Bundle parameters) {
    }

    /** Calls back on the main thread, after the caller returns. */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("email", accessToken.email);
            me.put("name", accessToken.name);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
