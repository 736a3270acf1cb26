package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tortatix.dfga.sdk.bean.ConfigResult;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.UploadInfo;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;
import com.tortatix.dfga.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Talks to the analytics server. Every call blocks, so it must run on a background thread; any
 * failure is logged and gives null.
 */
public class RemoteClient
{

    public RemoteClient(Context context)
    {
        // The context is only needed to read the server setting; it may be null for uploads to a
        // given URL.
        if(context != null)
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        gson = new Gson();
    }

    /**
     * Posts {"tid":..,"aid":..,"type":"client"} to DFGA_SERVER/config.
     */
    public ConfigResult fetchConfig(int tid, int aid)
    {
        return requestConfig(tid, aid, "client");
    }

    /**
     * Posts {"tid":..,"aid":..,"type":"monitor"} to DFGA_SERVER/config.
     */
    public ConfigResult fetchMonitorConfig(int tid, int aid)
    {
        return requestConfig(tid, aid, "monitor");
    }

    /**
     * Posts the device info and events as one UploadInfo to the URL, gzip-compressed when asked.
     */
    public UploadInfoResult upload(DeviceInfo deviceInfo, List<Event> events, String url, boolean gzip)
    {
        if(url == null || url.length() == 0)
        {
            Logger.error(TAG, "upload: no url");
            return null;
        }
        String body = gson.toJson(new UploadInfo(deviceInfo, events));
        String reply = post(url, body, gzip);
        return (UploadInfoResult)parse(reply, UploadInfoResult.class);
    }

    private ConfigResult requestConfig(int tid, int aid, String type)
    {
        String server = getServer();
        if(server == null)
        {
            Logger.error(TAG, "no DFGA_SERVER setting, config not fetched");
            return null;
        }
        JsonObject request = new JsonObject();
        request.addProperty("tid", Integer.valueOf(tid));
        request.addProperty("aid", Integer.valueOf(aid));
        request.addProperty("type", type);
        String reply = post((new StringBuilder(server)).append("/config").toString(), request.toString(), false);
        return (ConfigResult)parse(reply, ConfigResult.class);
    }

    /**
     * The DFGA_SERVER meta-data of the application without a trailing "/", or null when missing.
     */
    private String getServer()
    {
        if(context == null)
            return null;
        try
        {
            ApplicationInfo applicationinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationinfo.metaData;
            if(metaData == null)
                return null;
            Object value = metaData.get(SERVER_KEY);
            if(value == null)
                return null;
            String server = value.toString().trim();
            while(server.endsWith("/"))
                server = server.substring(0, server.length() - 1);
            if(server.length() == 0)
                return null;
            if(!server.startsWith("http://") && !server.startsWith("https://"))
                server = (new StringBuilder("http://")).append(server).toString();
            return server;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.error(TAG, (new StringBuilder("cannot read DFGA_SERVER: ")).append(namenotfoundexception).toString());
        }
        return null;
    }

    private Object parse(String reply, Class type)
    {
        if(reply == null)
            return null;
        try
        {
            Object result = gson.fromJson(reply, type);
            if(result == null)
                Logger.error(TAG, "empty reply");
            return result;
        }
        catch(JsonParseException jsonparseexception)
        {
            Logger.error(TAG, (new StringBuilder("bad reply: ")).append(reply).toString());
        }
        return null;
    }

    /**
     * Posts the JSON text and returns the reply body, or null on any failure or a status other
     * than 200.
     */
    private String post(String url, String json, boolean gzip)
    {
        HttpURLConnection connection = null;
        try
        {
            byte body[] = json.getBytes(UTF_8);
            if(gzip)
                body = compress(body);
            connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if(gzip)
                connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try
            {
                out.write(body);
            }
            finally
            {
                out.close();
            }
            int code = connection.getResponseCode();
            if(code != HttpURLConnection.HTTP_OK)
            {
                Logger.error(TAG, (new StringBuilder("post ")).append(url).append(" answered ").append(code).toString());
                return null;
            }
            InputStream in = connection.getInputStream();
            if("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                in = new GZIPInputStream(in);
            try
            {
                String reply = new String(readAll(in), UTF_8);
                Logger.debug(TAG, (new StringBuilder("post ")).append(url).append(" -> ").append(reply).toString());
                return reply;
            }
            finally
            {
                in.close();
            }
        }
        catch(IOException ioexception)
        {
            Logger.error(TAG, (new StringBuilder("post ")).append(url).append(" failed: ").append(ioexception).toString());
        }
        catch(RuntimeException runtimeexception)
        {
            Logger.error(TAG, (new StringBuilder("post ")).append(url).append(" failed: ").append(runtimeexception).toString());
        }
        finally
        {
            if(connection != null)
                connection.disconnect();
        }
        return null;
    }

    private static byte[] compress(byte data[]) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(buffer);
        try
        {
            gzipOut.write(data);
        }
        finally
        {
            gzipOut.close();
        }
        return buffer.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte chunk[] = new byte[4096];
        int count;
        while((count = in.read(chunk)) != -1)
            buffer.write(chunk, 0, count);
        return buffer.toByteArray();
    }

    private static final String TAG = "RemoteClient";
    private static final String SERVER_KEY = "DFGA_SERVER";
    private static final int TIMEOUT_MS = 5000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private Context context;
    private final Gson gson;
}
