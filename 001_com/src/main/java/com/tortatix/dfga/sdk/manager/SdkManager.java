/*
 * Process-wide registry written by DfgaPlatform.initAppInfo. Both access methods lock the
 * instance, because the HashMap itself is not thread-safe.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.InitInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the init info of each task id for the life of the process.
 */
public final class SdkManager
{

    private SdkManager()
    {
        initInfos = new HashMap<Integer, InitInfo>();
    }

    public static synchronized SdkManager getInstance()
    {
        if(instance == null)
            instance = new SdkManager();
        return instance;
    }

    public synchronized void setInitInfo(int taskId, InitInfo initInfo)
    {
        // A second init for the same task id replaces the earlier info.
        initInfos.put(Integer.valueOf(taskId), initInfo);
    }

    /**
     * The init info kept for the task; null when the task was never initialised.
     */
    public synchronized InitInfo getInitInfo(Context context, int taskId)
    {
        return initInfos.get(Integer.valueOf(taskId));
    }

    private static SdkManager instance;
    private final Map<Integer, InitInfo> initInfos;
}
