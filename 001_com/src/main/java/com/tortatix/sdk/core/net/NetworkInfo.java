/*
 * Process-wide singleton that reports the type of the connected network from ConnectivityManager.
 * It holds only the application context.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The type of the active network, -1 when there is none.
 */
public class NetworkInfo {
    private static NetworkInfo instance = null;
    private final Context context;

    private NetworkInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; contexts passed later are ignored.
     */
    public static synchronized NetworkInfo getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkInfo(context);
        }
        return instance;
    }

    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        // No service, no active network, or a network that is not yet connected all give -1.
        // Otherwise the result is the ConnectivityManager type constant.
        if (active == null || !active.isConnected()) {
            return -1;
        }
        return active.getType();
    }
}
