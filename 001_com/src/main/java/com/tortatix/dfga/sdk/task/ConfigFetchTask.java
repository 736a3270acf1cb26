/*
 * Fetches either the client or the monitor configuration in the background through RemoteClient,
 * keyed by the tid and aid of the InitInfo. Back on the main thread it logs the outcome, stores a
 * usable Config through ConfigManager and notifies the TaskCallback. The callback runs whatever
 * the outcome, including a null result, so the caller learns that the fetch has ended even when
 * nothing was saved.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.dfga.sdk.constant.ConfigType;
import com.tortatix.dfga.sdk.bean.Config;
import com.tortatix.dfga.sdk.bean.ConfigResult;
import com.tortatix.dfga.sdk.bean.InitInfo;
import com.tortatix.dfga.sdk.net.RemoteClient;
import com.tortatix.dfga.sdk.util.Logger;
import com.tortatix.dfga.sdk.manager.ConfigManager;
import com.tortatix.dfga.sdk.manager.TaskCallback;

public final class ConfigFetchTask extends AsyncTask
{

    public ConfigFetchTask(Context context, InitInfo initInfo, ConfigType configType, ConfigManager configManager, TaskCallback callback)
    {
        // Keeps only the application context so the task does not hold on to an Activity while it
        // runs; the context passed in must not be null here.
        appContext = context.getApplicationContext();
        this.initInfo = initInfo;
        this.configType = configType;
        this.configManager = configManager;
        this.callback = callback;
    }

    protected final Object doInBackground(Object params[])
    {
        RemoteClient client = new RemoteClient(appContext);
        Object result = null;
        // A ConfigType other than CLIENT or MONITOR makes no request and leaves the result null,
        // which onPostExecute then logs as an empty result.
        switch(configType)
        {
        case CLIENT: 
            result = client.fetchConfig(initInfo.getTid(), initInfo.getAid());
            break;

        case MONITOR: 
            result = client.fetchMonitorConfig(initInfo.getTid(), initInfo.getAid());
            break;

        default:
            break;
        }
        return result;
    }

    protected final void onPostExecute(Object result)
    {
        // The cast relies on both RemoteClient fetch methods returning a ConfigResult or null.
        ConfigResult configResult = (ConfigResult)result;
        super.onPostExecute(configResult);
        if(configResult == null)
            Logger.error("DFGA_TAG", "----------\u83B7\u53D6\u914D\u7F6E\u5931\u8D25\uFF0CconfigResult\u5BF9\u8C61\u4E3A\u7A7A");
        if(configResult != null && configResult.getResult() == 2)
            Logger.error("DFGA_TAG", "----------\u83B7\u53D6\u914D\u7F6E\u5931\u8D25\uFF0C\u6CA1\u6709\u5728\u540E\u53F0\u914D\u7F6E\u7B56\u7565");
        if(configResult != null && configResult.getResult() == 1)
            Logger.error("DFGA_TAG", "----------\u83B7\u53D6\u914D\u7F6E\u5931\u8D25\uFF0C\u6CA1\u6709\u5728\u540E\u53F0\u914D\u7F6E\u7B56\u7565");
        // Only result code 0 with a non-null data object can reach saveConfig; codes 1 and 2 are
        // logged and nothing is stored.
        if(configResult != null && configResult.getResult() == 0)
        {
            Config config = configResult.getData();
            if(config != null)
            {
                Logger.debug("GetConfigurationTask", "get configuration : " + config.toString());
                // A config is saved only when its interval is above zero, so an interval of 0 or
                // -1 leaves the stored configuration unchanged.
                if(config.getInterval() > 0 && configManager != null)
                    configManager.saveConfig(appContext, config);
            }
        }
        // Reached after every branch above; the tid and type tell the caller which fetch finished.
        if(callback != null)
            callback.onTaskFinished(appContext, initInfo.getTid(), configType);
    }

    private Context appContext;
    private TaskCallback callback;
    private ConfigManager configManager;
    private ConfigType configType;
    private InitInfo initInfo;
}
