package com.tortatix.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.util.Logger;

/**
 * Stores the fetched config as JSON in the app's shared preferences.
 */
public final class ConfigManager
{

    private ConfigManager()
    {
    }

    public static synchronized ConfigManager getInstance()
    {
        if(instance == null)
            instance = new ConfigManager();
        return instance;
    }

    public void saveConfig(Context context, Config config)
    {
        if(context == null || config == null)
        {
            Logger.error("ConfigManager", "save config: no context or no config");
            return;
        }
        String json = (new Gson()).toJson(config);
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_CLIENT_CONFIG, json).apply();
        Logger.debug("ConfigManager", (new StringBuilder("config saved: ")).append(json).toString());
    }

    private static final String PREFS_NAME = "dfga_config";
    private static final String KEY_CLIENT_CONFIG = "client_config";
    private static ConfigManager instance;
}
