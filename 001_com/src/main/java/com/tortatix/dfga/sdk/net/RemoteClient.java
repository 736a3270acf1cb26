/*
 * Sends JSON POSTs to the analytics server and turns each reply into a Gson bean. Config requests
 * look up the server base in the app's manifest meta-data and add "/config"; uploads get a full
 * URL from the caller and may gzip the body. post does the shared work, and any failure along the
 * way comes back as null, so callers must check for it.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.bean.ConfigResult;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadInfo;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;
import com.tortatix.dfga.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Talks to the analytics server, whose address is the manifest meta-data DFGA_SERVER. Every call
 * blocks, so it runs on a background thread; any failure is logged and gives null.
 */
public class RemoteClient
{

    public RemoteClient(Context context)
    {
        this.context = context;
    }

    public ConfigResult fetchConfig(int tid, int aid)
    {
        return requestConfig(tid, aid, "client");
    }

    public ConfigResult fetchMonitorConfig(int tid, int aid)
    {
        return requestConfig(tid, aid, "monitor");
    }

    /**
     * Posts the device info and the events as one UploadInfo to the URL, gzip-compressed when
     * asked.
     */
    public UploadInfoResult upload(DeviceInfo deviceInfo, List<Event> events, String url, boolean gzip)
    {
        return post(url, gson.toJson(new UploadInfo(deviceInfo, events)), gzip, UploadInfoResult.class);
    }

    /**
     * Builds the request body; for example, fetchConfig(3, 7) sends
     * {"tid":3,"aid":7,"type":"client"}.
     */
    private ConfigResult requestConfig(int tid, int aid, String type)
    {
        JsonObject request = new JsonObject();
        request.addProperty("tid", tid);
        request.addProperty("aid", aid);
        request.addProperty("type", type);
        try
        {
            // Throws when the manifest has no meta-data at all, which the catch turns into null. A
            // missing DFGA_SERVER key gives the URL "null/config", which post cannot open and also
            // answers with null.
            String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("DFGA_SERVER");
            return post(server + "/config", request.toString(), false, ConfigResult.class);
        }
        catch(Exception exception)
        {
            Logger.error(TAG, "no DFGA_SERVER setting: " + exception);
            return null;
        }
    }

    private <T> T post(String url, String json, boolean gzip, Class<T> replyType)
    {
        try
        {
            // Encoded as UTF-8 to match the charset named in Content-Type.
            byte body[] = json.getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            // Allows five seconds each to connect and to read; a slower server ends in the catch
            // and returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if(gzip)
            {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                GZIPOutputStream gzipOut = new GZIPOutputStream(packed);
                gzipOut.write(body);
                // close writes the gzip trailer, so it must come before toByteArray or the body
                // would be cut short.
                gzipOut.close();
                body = packed.toByteArray();
                // Headers must be set before getOutputStream opens the connection.
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Throws for an HTTP error status, so only a successful reply is parsed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte chunk[] = new byte[4096];
            for(int count; (count = in.read(chunk)) != -1;)
                reply.write(chunk, 0, count);
            in.close();
            Logger.debug(TAG, "post " + url + " -> " + reply.toString("UTF-8"));
            // An empty reply body also parses to null.
            return gson.fromJson(reply.toString("UTF-8"), replyType);
        }
        catch(Exception exception)
        {
            Logger.error(TAG, "post " + url + " failed: " + exception);
            return null;
        }
    }

    private static final String TAG = "RemoteClient";
    private final Context context;
    private final Gson gson = new Gson();
}
