/*
 * Immutable record of one task's init arguments, made by DfgaPlatform.initAppInfo and kept in
 * SdkManager under its task id.
 */
package com.tortatix.dfga.sdk.bean;

import com.tortatix.dfga.sdk.AccessType;

/**
 * What an app gave at init for one task: task id, app id, channel id, version and region.
 */
public class InitInfo
{

    /**
     * The task id is stored as tid and the app id as aid; the getters return them under those
     * names.
     */
    public InitInfo(int tid, int aid, int channelId, String taskVersion, AccessType accessType)
    {
        this.tid = tid;
        this.aid = aid;
        this.channelId = channelId;
        this.taskVersion = taskVersion;
        this.accessType = accessType;
    }

    public int getTid()
    {
        return tid;
    }

    public int getAid()
    {
        return aid;
    }

    public int getChannelId()
    {
        return channelId;
    }

    public String getTaskVersion()
    {
        return taskVersion;
    }

    private int tid;
    private int aid;
    private int channelId;
    private String taskVersion;
    private AccessType accessType;
}
