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

/**
 * Records a "NetCorrect" event (type "2") for a URL with its result code, ndl value and resolved
 * IP list, and stores it through EventDao rather than uploading it.
 */
public final class NetCorrectTask extends AsyncTask
{

    public NetCorrectTask(Context context, int taskId, String url, String rcd, int ndl, Map hintMap)
    {
        if(context != null)
            this.context = context.getApplicationContext();
        this.taskId = taskId;
        this.hintMap = hintMap;
        this.url = url;
        this.rcd = rcd;
        this.ndl = ndl;
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Always returns null, so doInBackground never yields a result.
     */
    private Void buildEvent()
    {
        InitInfo initinfo = SdkManager.getInstance().getInitInfo(context, taskId);
        String taskIdText = String.valueOf(taskId);
        String aid = String.valueOf(initinfo.getAid());
        String taskVersion = initinfo.getTaskVersion();
        String sessionId = SessionManager.getInstance(context).getSessionId();
        String channel = String.valueOf(initinfo.getChannelId());
        // The token uses the literal "NetCorrect", matching setEventKey below; both must change
        // together.
        String tokenSource = (new StringBuilder(String.valueOf(taskId))).append(aid).append("NetCorrect").append(timestamp).append(Constants.tokenSalt).toString();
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
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("url", url);
        jsonobject.addProperty("rcd", rcd);
        Integer integer = Integer.valueOf(ndl);
        jsonobject.addProperty("ndl", integer);
        // The interval from here to endTime covers the DNS lookup and list building. It is only
        // logged, not stored in the event.
        long startTime = System.currentTimeMillis();
        // Resolve the host of the URL and time the lookup
        InetAddress addresses[] = null;
        InetAddress resolved[];
        try
        {
            // This is a blocking DNS lookup; an unknown host leaves ipl as an empty array.
            resolved = InetAddress.getAllByName(HostUtils.extractHost(url));
        }
        catch(UnknownHostException unknownhostexception)
        {
            resolved = null;
            unknownhostexception.printStackTrace();
        }
        addresses = resolved;
        Object addressList = null;
        if(addresses != null)
        {
            int count = addresses.length;
            addressList = null;
            if(count > 0)
            {
                addressList = new ArrayList();
                for(int k = 0; k < addresses.length; k++)
                    ((List) (addressList)).add(addresses[k].getHostAddress());

            }
        }
        Object ipArray = null;
        if(addressList != null)
        {
            int size = ((List) (addressList)).size();
            ipArray = null;
            if(size > 0)
                ipArray = new JSONArray(((java.util.Collection) (addressList)));
        }
        // ipl is always present, as "[]" when nothing resolved.
        if(ipArray == null)
            ipArray = new JSONArray();
        jsonobject.addProperty("ipl", ((JSONArray) (ipArray)).toString());
        long endTime = System.currentTimeMillis();
        Logger.info("SaveEventTask", (new StringBuilder("ipl:")).append(((JSONArray) (ipArray)).toString()).append("----------dcs:").append(endTime - startTime).toString());
        eventObj.setNetw(jsonobject.toString());
        // Type "2" is shared with NetError events, while SaveEventTask uses "1".
        eventObj.setType("2");
        // Uses the same single retry as SaveEventTask.
        boolean flag = EventDao.getInstance(context).saveEvent(eventObj);
        if(!flag)
        {
            String errorMessage = (new StringBuilder("DfgaSDK save event error!")).append("----------").append(eventObj).toString();
            Logger.error("SaveEventTask", errorMessage);
            // Retry the save once
            EventDao.getInstance(context).saveEvent(eventObj);
        } else
        {
            String successMessage = (new StringBuilder("DfgaSDK save event success")).append("----------").append(eventObj).toString();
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
