/*
 * Front of the event SDK. initAppInfo keeps one InitInfo per task id in SdkManager and starts a
 * config fetch, and each upload method starts its own task and returns at once. initAppInfo also
 * records the application context, which the upload methods use whenever their context argument is
 * null, so initAppInfo should come first.
 */
package com.tortatix.dfga.sdk;

import android.app.Activity;
import android.content.Context;

import com.tortatix.dfga.sdk.bean.InitInfo;
import com.tortatix.dfga.sdk.constant.ConfigType;
import com.tortatix.dfga.sdk.manager.ConfigManager;
import com.tortatix.dfga.sdk.manager.SdkManager;
import com.tortatix.dfga.sdk.manager.TaskCallback;
import com.tortatix.dfga.sdk.task.ConfigFetchTask;
import com.tortatix.dfga.sdk.task.NetCorrectTask;
import com.tortatix.dfga.sdk.task.NetFailUploadTask;
import com.tortatix.dfga.sdk.task.SaveEventTask;
import com.tortatix.dfga.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the analytics SDK: keeps each task's init info and starts the background tasks
 * that fetch the config and record or upload events. A call without a context uses the
 * application context kept at init.
 */
public final class DfgaPlatform
{

    /**
     * Lazily made singleton; the method is synchronized so two threads cannot each create one.
     */
    public static synchronized DfgaPlatform getInstance()
    {
        if(instance == null)
            instance = new DfgaPlatform();
        return instance;
    }

    public void setDebugMode(boolean debug)
    {
        Logger.setDebugMode(debug);
    }

    /**
     * Keeps the init info of the task and fetches its client config in the background.
     */
    public void initAppInfo(Activity activity, int taskId, int appId, int channelId, String version, AccessType accessType)
    {
        // The application context, not the activity, is kept, so this singleton does not hold on
        // to an activity after it is destroyed.
        appContext = activity.getApplicationContext();
        InitInfo initInfo = new InitInfo(taskId, appId, channelId, version, accessType);
        // The info is stored before the fetch starts. Calling again with the same task id replaces
        // the earlier info.
        SdkManager.getInstance().setInitInfo(taskId, initInfo);
        new ConfigFetchTask(appContext, initInfo, ConfigType.CLIENT, ConfigManager.getInstance(), new TaskCallback() {
            // Only logs the end of the fetch, and only in debug mode, since Logger.info is silent
            // otherwise.
            public void onTaskFinished(Context context, int taskId, ConfigType type)
            {
                Logger.info(TAG, "config fetch finished: task " + taskId + ", type " + type);
            }
        }).execute();
    }

    public void uploadEvent(Context context, int taskId, String eventId, HashMap hintMap)
    {
        // If the context is null and initAppInfo has not run yet, appContext is still null, so the
        // task is given null.
        new SaveEventTask(context != null ? context : appContext, taskId, eventId, hintMap).execute();
    }

    public void uploadNetCorrect(Context context, int taskId, String url, String rcd, int ndl, Map hintMap)
    {
        new NetCorrectTask(context != null ? context : appContext, taskId, url, rcd, ndl, hintMap).execute();
    }

    public void uploadNetError(Context context, int taskId, String url, String rcd, String nec, String nlb, String nlv, Map hintMap)
    {
        new NetFailUploadTask(context != null ? context : appContext, taskId, url, rcd, nec, nlb, nlv, hintMap).execute();
    }

    /**
     * Only logs the request code, in debug mode only; no permission result changes any state here.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        Logger.debug(TAG, "onRequestPermissionsResult: " + requestCode);
    }

    private static final String TAG = "DfgaPlatform";
    private static DfgaPlatform instance;
    /**
     * Volatile, so a context set by initAppInfo on one thread is seen by uploads started on
     * another.
     */
    private volatile Context appContext;
}
