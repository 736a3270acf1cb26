/*
 * Builds the signature that server requests carry and sends form posts over HttpURLConnection.
 * sign appends the app key held by SDKCoreFacade, so SDKBase.init must have stored that key first.
 * post blocks the calling thread, which is why LogSendTask calls it from doInBackground.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;

import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters with the app key and posts them as a form.
 */
public class RequestSigner {
    private final Context context;

    public RequestSigner(Context context) {
        this.context = context;
    }

    /**
     * MD5 of "k1=v1&k2=v2..." in key order, followed by the app key.
     */
    public String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy fixes the key order, so the same values always sign the same way
        // whatever map the caller passes. For {b=2, a=1} and key K, the hashed text is a=1&b=2K.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return CryptoUtil.md5(text.append(SDKCoreFacade.getInstance().getAppKey()).toString());
    }

    /**
     * Blocking; returns the body of the reply, or "" when the post fails.
     */
    public String post(String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are URL-encoded as UTF-8 here but not in sign. A null value
                // throws inside the try and ends in the catch.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 5 seconds, and a timeout also ends in the
            // catch.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read reports the end of the stream, then decodes all the collected bytes
            // as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
