/*
 * Callback given to a config fetch, with the context, task id and config type that the fetch was
 * for.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.constant.ConfigType;

/**
 * Told on the main thread when a config fetch for a task has ended, whatever its outcome.
 */
public interface TaskCallback
{

    void onTaskFinished(Context context, int taskId, ConfigType type);
}
