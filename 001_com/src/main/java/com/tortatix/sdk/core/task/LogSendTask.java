/*
 * Background task that builds a signed form with the app id, device id, log level and text, and
 * posts it to the log upload URL.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.sdk.core.log.LogLevel;
import com.tortatix.sdk.core.net.DownloadParams;
import com.tortatix.sdk.core.net.RequestSigner;
import com.tortatix.sdk.core.open.SDKCoreFacade;

import java.util.HashMap;

/**
 * Posts one log text with its level to the SDK server, signed, in the background.
 */
public class LogSendTask extends AsyncTask {
    private Context context;
    private LogLevel level;
    private String content;

    public LogSendTask(Context context, LogLevel level, String content) {
        this.context = context;
        this.level = level;
        this.content = content;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        RequestSigner signer = new RequestSigner(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appId", String.valueOf(SDKCoreFacade.getInstance().getAppId()));
        map.put("deviceId", SDKCoreFacade.getInstance().getDeviceId(context));
        map.put("level", level.name());
        map.put("content", content);
        // The signature covers the four other fields and is added after them, so it never covers
        // itself.
        map.put("sign", signer.sign(map));
        // Runs on the AsyncTask worker thread because post blocks. The reply body becomes the task
        // result.
        return signer.post(DownloadParams.getLogUploadUrl(), map);
    }
}
