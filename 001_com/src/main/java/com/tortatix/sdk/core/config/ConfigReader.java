/*
 * Copies every manifest meta-data entry of the activity's app into a map of Param by key. The
 * result is empty, never null, when the app has no meta-data or its package info cannot be found.
 */
package com.tortatix.sdk.core.config;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tortatix.sdk.core.param.Param;

import java.util.HashMap;

/**
 * Reads the channel's settings from the manifest meta-data.
 */
public class ConfigReader {
    private final Activity activity;

    public ConfigReader(Activity activity) {
        this.activity = activity;
    }

    public HashMap<String, Param> read() {
        HashMap<String, Param> config = new HashMap<String, Param>();
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // Bundle.get keeps each value's own type, such as Integer or Boolean, and
                    // passes it to Param unchanged.
                    config.put(key, new Param(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }
}
