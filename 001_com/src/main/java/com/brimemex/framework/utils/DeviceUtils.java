/*
 * Gives one lasting id per install. The first call derives it from ANDROID_ID and saves it in
 * private preferences, and every later call returns the saved text.
 */
package com.brimemex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

    /**
     * A UUID for this device, made once from ANDROID_ID (a random one when there is none) and
     * kept.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // The method is synchronized, so two first calls at once cannot save two different ids.
        // The same ANDROID_ID always gives the same name-based UUID; when there is no ANDROID_ID,
        // a random one is made and kept.
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = androidId == null ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
