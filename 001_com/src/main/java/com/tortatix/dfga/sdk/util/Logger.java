/*
 * Static wrapper over android.util.Log with one process-wide debug switch, off until
 * setDebugMode(true). The switch is volatile, so every thread sees a change.
 */
package com.tortatix.dfga.sdk.util;

import android.util.Log;

/**
 * Log output of the analytics SDK. Debug and info lines are written only in debug mode; errors
 * always.
 */
public final class Logger
{

    private Logger()
    {
    }

    public static void setDebugMode(boolean debug)
    {
        debugMode = debug;
    }

    public static void debug(String tag, String msg)
    {
        if(debugMode)
            Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg)
    {
        if(debugMode)
            Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    private static volatile boolean debugMode = false;
}
