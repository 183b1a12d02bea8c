// Stand-in for Google Play services (com.google.android.gms:play-services-base) in stubs/.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class GoogleApiClient {

    private boolean connected;

    public interface OnConnectionFailedListener {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** enableAutoManage connects the client with its activity; the stand-in is connected from the start. */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            client.connected = true;
            return client;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
