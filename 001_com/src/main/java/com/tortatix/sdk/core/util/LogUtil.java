/*
 * Routes one SDK log line to two places: logcat only while SDKCoreFacade reports debug mode,
 * checked on every call, and LogController.write on every call whatever that flag says, so any
 * on/off decision for the remote log is made inside LogController.
 */
package com.tortatix.sdk.core.util;

import android.util.Log;

import com.tortatix.sdk.core.log.manager.LogController;
import com.tortatix.sdk.core.open.SDKCoreFacade;

/**
 * The SDK's log: logcat in debug mode, and the remote diagnostic log while it is on.
 */
public class LogUtil {

    public static boolean isLOG() {
        return SDKCoreFacade.getInstance().isDebug();
    }

    public static void d(String tag, String msg) {
        if (isLOG()) {
            Log.d(tag, msg);
        }
        LogController.getInstance().write(tag, msg);
    }
}
