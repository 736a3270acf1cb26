/*
 * Builds a "NetCorrect" event for a task and stores it in the local event store through EventDao,
 * without uploading it. The event carries the app, channel, session and version data from the
 * task's InitInfo, and a token derived from those values and the creation time. It also carries
 * the formatted hint map and a JSON blob with the URL, rcd, ndl and the IP addresses that the
 * URL's host resolves to. All of this runs in doInBackground, because the DNS lookup and the
 * database write both block.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.constant.Constants;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.InitInfo;
import com.tortatix.dfga.sdk.db.EventDao;
import com.tortatix.dfga.sdk.util.HintFormatter;
import com.tortatix.dfga.sdk.util.HostUtils;
import com.tortatix.dfga.sdk.util.Logger;
import com.tortatix.dfga.sdk.util.SessionManager;
import com.tortatix.dfga.sdk.util.TokenUtils;
import com.tortatix.dfga.sdk.manager.SdkManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class NetCorrectTask extends AsyncTask
{

    /**
     * A null context is accepted, but the field then stays null and is handed on as null to the
     * InitInfo, session and EventDao lookups.
     */
    public NetCorrectTask(Context context, int taskId, String url, String rcd, int ndl, Map hintMap)
    {
        if(context != null)
            this.context = context.getApplicationContext();
        this.taskId = taskId;
        this.hintMap = hintMap;
        this.url = url;
        this.rcd = rcd;
        this.ndl = ndl;
        // The timestamp is taken at construction, not when the task runs, so it marks when the
        // correction was requested; it is also part of the token.
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Returns null only to satisfy the Void type; the real output is the stored event.
     */
    private Void buildEvent()
    {
        InitInfo initInfo = SdkManager.getInstance().getInitInfo(context, taskId);
        String taskIdText = String.valueOf(taskId);
        String aid = String.valueOf(initInfo.getAid());
        String taskVersion = initInfo.getTaskVersion();
        String sessionId = SessionManager.getInstance(context).getSessionId();
        String channel = String.valueOf(initInfo.getChannelId());
        // The token input is task id, aid, event key, timestamp and salt concatenated. For
        // example, task 7 and aid 12 give "712NetCorrect" followed by the timestamp and the salt,
        // before TokenUtils.encrypt.
        String tokenSource = taskId + aid + "NetCorrect" + timestamp + Constants.tokenSalt;
        String token = TokenUtils.encrypt(tokenSource);
        Event eventObj = new Event();
        eventObj.setAppId(aid);
        eventObj.setBattery("NULL");
        eventObj.setChannel(channel);
        eventObj.setTaskId(taskIdText);
        eventObj.setTaskVersion(taskVersion);
        eventObj.setHint(HintFormatter.format(hintMap).toString());
        eventObj.setTimestamp(timestamp);
        eventObj.setSessionId(sessionId);
        eventObj.setToken(token);
        eventObj.setEventKey("NetCorrect");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", url);
        jsonObject.addProperty("rcd", rcd);
        jsonObject.addProperty("ndl", ndl);
        long startTime = System.currentTimeMillis();
        // Resolve the host of the URL and time the lookup
        InetAddress addresses[] = null;
        try
        {
            addresses = InetAddress.getAllByName(HostUtils.extractHost(url));
        }
        catch(UnknownHostException e)
        {
            // A failed lookup is only printed; the event is still built and saved, with an empty
            // ip list.
            e.printStackTrace();
        }
        List addressList = null;
        if(addresses != null)
        {
            if(addresses.length > 0)
            {
                addressList = new ArrayList();
                for(int k = 0; k < addresses.length; k++)
                    addressList.add(addresses[k].getHostAddress());

            }
        }
        JSONArray ipArray = null;
        if(addressList != null)
        {
            if(addressList.size() > 0)
                ipArray = new JSONArray(addressList);
        }
        // A failed lookup and an empty result both end up as "[]", so "ipl" is present in every
        // event.
        if(ipArray == null)
            ipArray = new JSONArray();
        // ipl is stored as a JSON string inside the JSON object, so it is nested as text rather
        // than as an array.
        jsonObject.addProperty("ipl", ipArray.toString());
        long endTime = System.currentTimeMillis();
        // dcs covers the lookup plus the list building. For example, a start of 1000 and an end of
        // 1045 log dcs:45; this value is only logged, not stored in the event.
        Logger.info("SaveEventTask", "ipl:" + ipArray.toString() + "----------dcs:" + (endTime - startTime));
        eventObj.setNetw(jsonObject.toString());
        // NetFailUploadTask uses the same type "2", whereas SaveEventTask stores its events as
        // type "1".
        eventObj.setType("2");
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
        return null;
    }

    protected final Object doInBackground(Object params[])
    {
        return buildEvent();
    }

    private Context context;
    private Map hintMap;
    private int ndl;
    private String rcd;
    private int taskId;
    private String timestamp;
    private String url;
}
