/*
 * Carries one event as strings for storage and upload. Each field is set through its setter, and
 * the hint comes either as ready text or built from a map. toString gives the Gson JSON of all
 * fields.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.Gson;
import com.tortatix.dfga.sdk.util.HintFormatter;

import java.util.HashMap;

/**
 * One analytics event, as stored by EventDao and uploaded by RemoteClient.
 */
public class Event
{

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getBattery()
    {
        return battery;
    }

    public void setBattery(String battery)
    {
        this.battery = battery;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    public String getTaskVersion()
    {
        return taskVersion;
    }

    public void setTaskVersion(String taskVersion)
    {
        this.taskVersion = taskVersion;
    }

    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    /**
     * Stores the map as the hint's JSON text; a null map gives "{}".
     */
    public void setHintHashMap(HashMap hintMap)
    {
        // Map values become strings, so {level=3} is kept as {"level":"3"}. Any hint text set
        // earlier is replaced.
        this.hint = HintFormatter.format(hintMap).toString();
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getEventKey()
    {
        return eventKey;
    }

    public void setEventKey(String eventKey)
    {
        this.eventKey = eventKey;
    }

    public String getNetw()
    {
        return netw;
    }

    public void setNetw(String netw)
    {
        this.netw = netw;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String toString()
    {
        // Makes a new Gson on each call. Fields that are still null are left out of the JSON,
        // because Gson skips nulls by default.
        return new Gson().toJson(this);
    }

    /**
     * Every field is a string, including the ids and the timestamp, so EventDao writes each one
     * into its matching TEXT column without conversion.
     */
    private String appId;
    private String battery;
    private String channel;
    private String taskId;
    private String taskVersion;
    private String hint;
    private String timestamp;
    private String sessionId;
    private String token;
    private String eventKey;
    private String netw;
    private String type;
}
