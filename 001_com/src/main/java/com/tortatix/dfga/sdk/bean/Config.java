/*
 * Holds the client config that Gson reads from the server; interval is 0 when the reply omits it.
 */
package com.tortatix.dfga.sdk.bean;

/**
 * A config as the server sends it, e.g. {"interval":60}.
 */
public class Config
{

    public int getInterval()
    {
        return interval;
    }

    public String toString()
    {
        return "Config{interval=" + interval + "}";
    }

    private int interval;
}
