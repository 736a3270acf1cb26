/*
 * Builds the log file path for this process run, inside a folder under the app's private files
 * directory, creating the folder when needed.
 */
package com.tortatix.sdk.core.log.support;

import android.content.Context;

import java.io.File;

/**
 * One log file per start of the app, all in one folder, named by the start's time.
 */
public class LogFileLocator {
    /**
     * Set once when the class loads, so every call in one process gets the same file.
     */
    private static final long START_TIME = System.currentTimeMillis();

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "onesdk_log");
    }

    public static String getLogFilePath(Context context) {
        File dir = getLogDir(context);
        dir.mkdirs();
        return new File(dir, START_TIME + ".log").getAbsolutePath();
    }
}
