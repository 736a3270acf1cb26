/*
 * Gson target for a config reply; getData returns null when the reply has no data object.
 */
package com.tortatix.dfga.sdk.bean;

/**
 * The server's reply to a config request: {"result":0,"data":{...}}.
 */
public class ConfigResult
{

    public int getResult()
    {
        return result;
    }

    public Config getData()
    {
        return data;
    }

    private int result;
    private Config data;
}
