/*
 * Application class that installs multidex while the base context attaches, then sets up
 * DownloadParams in onCreate.
 */
package com.tortatix.sdk.core.open;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tortatix.sdk.core.net.DownloadParams;
import com.tortatix.sdk.core.task.MultiDexLoader;

/**
 * Installs multidex before anything else runs, then reads the SDK's settings.
 */
public class SDKMutidexApplication extends Application {
    private static final String TAG = SDKMutidexApplication.class.getName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Starts right after super.attachBaseContext, before onCreate. Both outcomes are only
        // logged, so a failure does not stop startup.
        new MultiDexLoader(this, new MultiDexLoader.MultiDexCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "multidex installed");
            }

            @Override
            public void onFail() {
                Log.d(TAG, "multidex install failed");
            }
        }).installMultiDex();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives DownloadParams the context it needs before any server address is read.
        DownloadParams.init(this);
    }
}
