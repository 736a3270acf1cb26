/*
 * Process-wide switch for the diagnostic log. init keeps the application context and the on or off
 * flag, and write hands each line to a single worker thread. Lines written before init, or while
 * the flag is off, are dropped.
 */
package com.tortatix.sdk.core.log.manager;

import android.content.Context;

import com.tortatix.sdk.core.log.LogLevel;
import com.tortatix.sdk.core.log.support.LogDeviceInfo;
import com.tortatix.sdk.core.task.LogFileUploadTask;
import com.tortatix.sdk.core.task.LogWriteTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns the remote diagnostic log on or off. While on, each log line is written to the log file
 * in order, and turning it on sends the previous start's file.
 */
public class LogController {
    private static LogController instance = null;
    private static Context context = null;
    /**
     * A single thread, so lines are written in the order write was called.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public static synchronized LogController getInstance() {
        if (instance == null) {
            instance = new LogController();
        }
        return instance;
    }

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext();
        LogDeviceInfo.setLogEnabled(debug);
        if (debug) {
            // Started only when the log is turned on.
            new LogFileUploadTask(context, false).execute();
        }
    }

    public void write(String tag, String msg) {
        if (context != null && LogDeviceInfo.isLogEnabled()) {
            writer.execute(new LogWriteTask(context, tag, msg, LogLevel.NORMAL));
        }
    }
}
