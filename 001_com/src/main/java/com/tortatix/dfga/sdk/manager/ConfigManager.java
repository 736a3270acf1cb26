/*
 * Singleton that writes the fetched Config as JSON under the key client_config. apply saves it in
 * the background, and a later save replaces the earlier one.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.dfga.sdk.bean.Config;

/**
 * Stores the fetched client config as JSON in the app's shared preferences "dfga_config".
 */
public final class ConfigManager
{

    public static synchronized ConfigManager getInstance()
    {
        if(instance == null)
            instance = new ConfigManager();
        return instance;
    }

    public void saveConfig(Context context, Config config)
    {
        context.getSharedPreferences("dfga_config", Context.MODE_PRIVATE).edit()
                .putString("client_config", new Gson().toJson(config)).apply();
    }

    private static ConfigManager instance;
}
