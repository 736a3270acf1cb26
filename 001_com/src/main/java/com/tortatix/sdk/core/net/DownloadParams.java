/*
 * Reads the server address and the service mode from the application's manifest meta-data on every
 * call, so init must run first. Only the application context is kept, so no activity is held here.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK server's addresses and the service mode, from the manifest meta-data ONESDK_SERVER and
 * ONESDK_MODE (online unless it says otherwise).
 */
public class DownloadParams {
    private static Context context;

    public enum Mode {
        online, offline
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Reads the manifest again on each call. No meta-data, a missing key or any lookup failure all
     * give null.
     */
    private static String setting(String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static Mode getMode() {
        String mode = setting("ONESDK_MODE");
        // Only a missing value or exactly "online" selects online. Any other text, "Online"
        // included, selects offline.
        return mode == null || mode.equals("online") ? Mode.online : Mode.offline;
    }

    public static String getLoginUrl() {
        return setting("ONESDK_SERVER") + "/login";
    }

    public static String getDeviceInfoUrl() {
        return setting("ONESDK_SERVER") + "/deviceinfo";
    }

    public static String getLogUploadUrl() {
        return setting("ONESDK_SERVER") + "/log";
    }
}
