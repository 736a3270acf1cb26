/*
 * Uploads a single event to the first of two endpoints and, if that upload does not report
 * success, to the second one. It uses the device info from EventDao and sends through
 * RemoteClient. The outcome is only logged; the event is neither stored nor queued for a later
 * retry.
 */
package com.tortatix.dfga.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;
import com.tortatix.dfga.sdk.net.RemoteClient;
import com.tortatix.dfga.sdk.db.EventDao;
import com.tortatix.dfga.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class UploadNetErrorEventTask extends AsyncTask
{

    public UploadNetErrorEventTask(Context context, List<String> urls)
    {
        if(context != null)
            this.context = context.getApplicationContext();
        // RemoteClient is built from the application context, which stays null when a null context
        // was passed in.
        remoteClient = new RemoteClient(this.context);
        this.urls = urls;
    }

    /**
     * Wraps the event in a one-item list, or an empty list when the event is null. The upload
     * counts as done only when a non-null result with code 0 comes back; any other code, or a null
     * result, counts as failure.
     */
    private boolean uploadEvent(DeviceInfo deviceInfo, Event event, String url)
    {
        List<Event> eventList = new ArrayList<Event>();
        if(event != null)
            eventList.add(event);
        UploadInfoResult uploadInfoResult = remoteClient.upload(deviceInfo, eventList, url, false);
        boolean uploaded = false;
        if(uploadInfoResult != null)
        {
            if(uploadInfoResult.getResult() == 0)
                uploaded = true;
        }
        return uploaded;
    }

    protected final Object doInBackground(Object params[])
    {
        boolean uploaded = false;
        // The cast relies on execute being called with an Event array, as NetFailUploadTask does.
        Event events[] = (Event[])params;
        if(events != null)
        {
            // Exactly one event is accepted; zero or several events return false with no request
            // sent.
            if(events.length != 1)
                return Boolean.valueOf(false);
            Event event = events[0];
            EventDao eventDao = EventDao.getInstance(context);
            DeviceInfo deviceInfo = eventDao.getDeviceInfo();
            // Exactly two URLs are required; the device info above has already been read even when
            // this check then rejects the list.
            if(urls == null || urls.size() != 2)
                return Boolean.valueOf(false);
            // Try the primary URL, then fall back to the backup one
            uploaded = uploadEvent(deviceInfo, event, urls.get(0));
            if(!uploaded)
                uploaded = uploadEvent(deviceInfo, event, urls.get(1));
        }
        // A null params array also ends here, returning false.
        return Boolean.valueOf(uploaded);
    }

    protected final void onPostExecute(Object result)
    {
        Boolean uploaded = (Boolean)result;
        super.onPostExecute(uploaded);
        // Auto-unboxes the result; both branches log at info level, with different messages.
        if(uploaded)
            Logger.info("UploadNetErrorEventTask", "-----------\u4E0A\u4F20\u7F51\u7EDC\u9519\u8BEF\u65E5\u5FD7\u6210\u529F");
        else
            Logger.info("UploadNetErrorEventTask", "-----------\u4E0A\u4F20\u7F51\u7EDC\u9519\u8BEF\u65E5\u5FD7fail");
    }

    private Context context;
    private RemoteClient remoteClient;
    private List<String> urls;
}
