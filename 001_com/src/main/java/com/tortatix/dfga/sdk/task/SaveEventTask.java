/*
 * Stores an ordinary event of type "1" for a task in the local event store, working in the
 * background. It fills in app, channel, session and version data from the task's InitInfo, and
 * signs the event with a token built from the same values plus the creation time. The hint map is
 * attached as a map through setHintHashMap, rather than formatted into a string as the
 * network-event tasks do.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.InitInfo;
import com.tortatix.dfga.sdk.db.EventDao;
import com.tortatix.dfga.sdk.util.Logger;
import com.tortatix.dfga.sdk.util.SessionManager;
import com.tortatix.dfga.sdk.util.TokenUtils;
import com.tortatix.dfga.sdk.constant.Constants;
import com.tortatix.dfga.sdk.manager.SdkManager;

import java.util.HashMap;

public final class SaveEventTask extends AsyncTask
{

    public SaveEventTask(Context context, int taskId, String eventKey, HashMap hintMap)
    {
        if(context != null)
            this.context = context.getApplicationContext();
        this.taskId = taskId;
        this.eventKey = eventKey;
        this.hintMap = hintMap;
        // The timestamp is fixed at construction, so a queued task keeps the time the event was
        // raised rather than the time it runs.
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    protected final Object doInBackground(Object params[])
    {
        InitInfo initInfo = SdkManager.getInstance().getInitInfo(context, taskId);
        String taskIdText = String.valueOf(taskId);
        String aid = String.valueOf(initInfo.getAid());
        String taskVersion = initInfo.getTaskVersion();
        String sessionId = SessionManager.getInstance(context).getSessionId();
        String channel = String.valueOf(initInfo.getChannelId());
        // For example, task 7, aid 12 and key "login" give "712login" followed by the timestamp
        // and the salt before encryption; changing any of these values changes the token.
        String tokenSource = taskId + aid + eventKey + timestamp + Constants.tokenSalt;
        String token = TokenUtils.encrypt(tokenSource);
        Event eventObj = new Event();
        eventObj.setTaskId(taskIdText);
        eventObj.setAppId(aid);
        eventObj.setTaskVersion(taskVersion);
        eventObj.setSessionId(sessionId);
        eventObj.setTimestamp(timestamp);
        eventObj.setEventKey(eventKey);
        eventObj.setChannel(channel);
        eventObj.setToken(token);
        eventObj.setBattery("NULL");
        // Type "1" sets these events apart from the type "2" events built by NetCorrectTask and
        // NetFailUploadTask.
        eventObj.setType("1");
        eventObj.setHintHashMap(hintMap);
        // The full event is logged on either outcome; on failure a second save is attempted.
        boolean saved = EventDao.getInstance(context).saveEvent(eventObj);
        if(!saved)
        {
            String errorMessage = "DfgaSDK save event error!----------" + eventObj;
            Logger.error("SaveEventTask", errorMessage);
            // Retry the save once
            EventDao.getInstance(context).saveEvent(eventObj);
        } else
        {
            String successMessage = "DfgaSDK save event success----------" + eventObj;
            Logger.info("SaveEventTask", successMessage);
        }
        // No result is passed on, and the task defines no onPostExecute, so callers get no
        // completion signal from it.
        return null;
    }

    private Context context;
    private String eventKey;
    private HashMap hintMap;
    private int taskId;
    private String timestamp;
}
