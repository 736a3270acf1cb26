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
 * that fetch the config and record or upload events. Calls come from the main thread.
 */
public final class DfgaPlatform
{

    private DfgaPlatform()
    {
    }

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
        if(activity == null)
        {
            Logger.error(TAG, "initAppInfo: activity is null");
            return;
        }
        Context context = activity.getApplicationContext();
        if(context == null)
            context = activity;
        appContext = context;
        InitInfo initInfo = new InitInfo(taskId, appId, channelId, version, accessType);
        SdkManager.getInstance().setInitInfo(taskId, initInfo);
        Logger.info(TAG, (new StringBuilder("init task ")).append(taskId).append(", app ").append(appId).append(", channel ").append(channelId).append(", version ").append(version).toString());
        (new ConfigFetchTask(context, initInfo, ConfigType.CLIENT, ConfigManager.getInstance(), new TaskCallback() {

            public void onTaskFinished(Context context, int taskId, ConfigType type)
            {
                Logger.info(TAG, (new StringBuilder("config fetch finished: task ")).append(taskId).append(", type ").append(type).toString());
            }

        })).execute(new Object[0]);
    }

    /**
     * Records an event (type "1") for the task in the event store.
     */
    public void uploadEvent(Context context, int taskId, String eventId, HashMap hintMap)
    {
        Context ctx = readyContext(context, taskId, "uploadEvent");
        if(ctx == null)
            return;
        (new SaveEventTask(ctx, taskId, eventId, hintMap)).execute(new Object[0]);
    }

    /**
     * Records a "NetCorrect" event for a request that succeeded.
     */
    public void uploadNetCorrect(Context context, int taskId, String url, String rcd, int ndl, Map hintMap)
    {
        Context ctx = readyContext(context, taskId, "uploadNetCorrect");
        if(ctx == null)
            return;
        (new NetCorrectTask(ctx, taskId, url, rcd, ndl, hintMap)).execute(new Object[0]);
    }

    /**
     * Builds a "NetError" event for a failed request and uploads it at once.
     */
    public void uploadNetError(Context context, int taskId, String url, String rcd, String nec, String nlb, String nlv, Map hintMap)
    {
        Context ctx = readyContext(context, taskId, "uploadNetError");
        if(ctx == null)
            return;
        (new NetFailUploadTask(ctx, taskId, url, rcd, nec, nlb, nlv, hintMap)).execute(new Object[0]);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        Logger.debug(TAG, (new StringBuilder("onRequestPermissionsResult: ")).append(requestCode).toString());
    }

    /**
     * The caller's context, or the one kept at init when the caller has none. Null (after
     * logging) when no context is known or the task was never initialised, since the tasks need
     * both.
     */
    private Context readyContext(Context context, int taskId, String call)
    {
        Context ctx = context != null ? context : appContext;
        if(ctx == null)
        {
            Logger.error(TAG, (new StringBuilder(call)).append(": no context, call initAppInfo first").toString());
            return null;
        }
        if(SdkManager.getInstance().getInitInfo(ctx, taskId) == null)
        {
            Logger.error(TAG, (new StringBuilder(call)).append(": task ").append(taskId).append(" has no init info").toString());
            return null;
        }
        return ctx;
    }

    private static final String TAG = "DfgaPlatform";
    private static DfgaPlatform instance;
    private volatile Context appContext;
}
