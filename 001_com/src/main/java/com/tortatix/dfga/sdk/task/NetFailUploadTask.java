/*
 * Reports a failed network request. In the background it builds a "NetError" event from the task's
 * InitInfo, the request details and a DNS picture of the URL's host. On the main thread it then
 * hands that single event to UploadNetErrorEventTask with a primary and a backup endpoint. Unlike
 * NetCorrectTask, it writes nothing to the local event store, so the event lives only in memory
 * until the upload task sends it.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.constant.Constants;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.InitInfo;
import com.tortatix.dfga.sdk.bean.Result;
import com.tortatix.dfga.sdk.bean.UploadInfo;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;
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

public final class NetFailUploadTask extends AsyncTask
{

    public NetFailUploadTask(Context context, int taskId, String url, String rcd, String netErrorCode, String netLossBucket, String netLatencyBucket, Map hintMap)
    {
        // The event key, both endpoints and the log tag are fixed per instance; the order of the
        // two endpoints decides which one the upload tries first.
        eventKey = "NetError";
        primaryUrl = "http://log1.analytics.example/rcwarn";
        backupUrl = "http://log2.analytics.example/rcwarn";
        logTag = "NetFailUploadTask";
        if(context != null)
            this.context = context.getApplicationContext();
        this.taskId = taskId;
        this.url = url;
        this.rcd = rcd;
        this.netErrorCode = netErrorCode;
        this.netLossBucket = netLossBucket;
        this.netLatencyBucket = netLatencyBucket;
        this.hintMap = hintMap;
        // Captured at construction so that the event and its token carry the time of the failure
        // report, not the time the task runs.
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    private Event buildEvent()
    {
        InitInfo initInfo = SdkManager.getInstance().getInitInfo(context, taskId);
        Event eventObj = new Event();
        String aid = String.valueOf(initInfo.getAid());
        eventObj.setAppId(aid);
        eventObj.setBattery("NULL");
        eventObj.setChannel(String.valueOf(initInfo.getChannelId()));
        eventObj.setHint(HintFormatter.format(hintMap).toString());
        eventObj.setTaskId(String.valueOf(taskId));
        eventObj.setTimestamp(timestamp);
        eventObj.setTaskVersion(initInfo.getTaskVersion());
        eventObj.setSessionId(SessionManager.getInstance(context).getSessionId());
        // The token input is task id, aid, event key, timestamp and salt concatenated. For
        // example, task 7 and aid 12 give "712NetError" followed by the timestamp and the salt.
        eventObj.setToken(TokenUtils.encrypt(taskId + aid + eventKey + timestamp + Constants.tokenSalt));
        eventObj.setType("2");
        eventObj.setEventKey(eventKey);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", url);
        jsonObject.addProperty("rcd", rcd);
        jsonObject.addProperty("nec", netErrorCode);
        jsonObject.addProperty("nlb", netLossBucket);
        // nec, nlb and nlv take the error code, loss bucket and latency bucket strings exactly as
        // passed to the constructor.
        jsonObject.addProperty("nlv", netLatencyBucket);
        // Resolve the host of the failed URL to report its names and addresses
        InetAddress addresses[] = null;
        try
        {
            addresses = InetAddress.getAllByName(HostUtils.extractHost(url));
        }
        catch(UnknownHostException e)
        {
            // An unresolved host is only printed; hoa and ipl then both fall back to "[]".
            e.printStackTrace();
        }
        List hostNames = null;
        List hostAddresses = null;
        if(addresses != null)
        {
            if(addresses.length > 0)
            {
                hostNames = new ArrayList();
                hostAddresses = new ArrayList();
                for(int j = 0; j < addresses.length; j++)
                {
                    // Each resolved address adds one entry to both lists, so hostNames and
                    // hostAddresses stay index-aligned; for example, two addresses give two names
                    // and two IPs.
                    InetAddress inetAddress = addresses[j];
                    hostNames.add(inetAddress.getHostName());
                    hostAddresses.add(inetAddress.getHostAddress());
                }

            }
        }
        JSONArray jsonArray = null;
        if(hostNames != null && hostNames.size() > 0)
            jsonArray = new JSONArray(hostNames);
        // "[]" is the default so that "hoa" is present even when the lookup failed.
        String hostNamesJson = "[]";
        if(jsonArray != null)
            hostNamesJson = jsonArray.toString();
        jsonObject.addProperty("hoa", hostNamesJson);
        // jsonArray is reused and replaced here in both branches, so ipl never carries host names
        // left over from hoa.
        if(hostAddresses != null && hostAddresses.size() > 0)
            jsonArray = new JSONArray(hostAddresses);
        else
            jsonArray = new JSONArray();
        jsonObject.addProperty("ipl", jsonArray.toString());
        // Each DNS getter is called twice, once for the empty check and once for the value. Null
        // or empty entries are skipped, so the list holds zero to two servers.
        ArrayList dnsServers = new ArrayList();
        if(!TextUtils.isEmpty(HostUtils.getPrimaryDns()))
            dnsServers.add(HostUtils.getPrimaryDns());
        if(!TextUtils.isEmpty(HostUtils.getSecondaryDns()))
            dnsServers.add(HostUtils.getSecondaryDns());
        JSONArray dnsArray = new JSONArray(dnsServers);
        String dnsJson = "[]";
        // With no known DNS server the value stays "[]", matching the empty form of hoa and ipl.
        if(dnsArray.length() != 0)
            dnsJson = dnsArray.toString();
        jsonObject.addProperty("dnl", dnsJson);
        // hoa, ipl and dnl are JSON strings nested as text inside netw.
        eventObj.setNetw(jsonObject.toString());
        return eventObj;
    }

    protected final Object doInBackground(Object params[])
    {
        return buildEvent();
    }

    /**
     * Runs on the main thread and starts a second AsyncTask, so the network upload itself happens
     * off the main thread.
     */
    protected final void onPostExecute(Object result)
    {
        Event event = (Event)result;
        super.onPostExecute(event);
        Logger.error(logTag, "net fail upload:---------- event over");
        // Primary upload URL first, backup second
        ArrayList<String> uploadUrls = new ArrayList<String>();
        // UploadNetErrorEventTask accepts exactly two URLs and one event, so this list must keep
        // exactly two entries.
        uploadUrls.add(primaryUrl);
        uploadUrls.add(backupUrl);
        (new UploadNetErrorEventTask(context, uploadUrls)).execute(new Event[] {
            event
        });
    }

    private final String backupUrl;
    private Context context;
    private final String eventKey;
    private Map hintMap;
    private final String logTag;
    private String netErrorCode;
    private String netLatencyBucket;
    private String netLossBucket;
    private final String primaryUrl;
    private String rcd;
    private int taskId;
    private String timestamp;
    private String url;

    /**
     * Subclassing Gson's TypeToken fixes UploadInfo as the type argument, so getType() yields the
     * full type for deserialisation; outer only keeps the task that was passed in.
     */
    static final class UploadInfoType extends TypeToken<UploadInfo>
    {

        UploadInfoType(NetFailUploadTask task)
        {
            super();
            outer = task;
        }

        final NetFailUploadTask outer;
    }

    /**
     * Same TypeToken pattern, fixing UploadInfoResult as the type argument.
     */
    static final class UploadInfoResultType extends TypeToken<UploadInfoResult>
    {

        UploadInfoResultType(NetFailUploadTask task)
        {
            super();
            outer = task;
        }

        final NetFailUploadTask outer;
    }

    /**
     * Same TypeToken pattern, fixing Result as the type argument.
     */
    static final class ResultType extends TypeToken<Result>
    {

        ResultType(NetFailUploadTask task)
        {
            super();
            outer = task;
        }

        final NetFailUploadTask outer;
    }
}
