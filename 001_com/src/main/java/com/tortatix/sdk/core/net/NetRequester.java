/*
 * Sends POST form requests through one Volley queue that all instances share, and turns each JSON
 * reply into the requested class with Gson. The form fields are taken from the RequestCommon when
 * request is called. Each request is tagged with its requester, so cancelRequests drops only that
 * requester's pending calls.
 */
package com.tortatix.sdk.core.net;

import android.app.Activity;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tortatix.sdk.core.bean.RequestCommon;

import java.util.Map;

/**
 * Posts form requests to the SDK server over Volley and parses the JSON replies with Gson.
 * Replies arrive on the main thread.
 */
public class NetRequester {
    private static RequestQueue queue = null;
    private final Activity activity;

    public NetRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the shared queue on first use from the application context. It is synchronized so
     * that two first calls cannot create two queues.
     */
    private static synchronized RequestQueue getQueue(Activity activity) {
        if (queue == null) {
            queue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        return queue;
    }

    public <F> void request(String url, RequestCommon common, final Class<F> clazz,
                            final Response.Listener<F> listener, final Response.ErrorListener errorListener) {
        final Map<String, String> params = common.getParams();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                F parsed;
                try {
                    parsed = new Gson().fromJson(response, clazz);
                } catch (RuntimeException e) {
                    // A reply that Gson cannot parse reaches the error listener as a ParseError,
                    // and the success listener is then skipped.
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
                listener.onResponse(parsed);
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(this);
        getQueue(activity).add(request);
    }

    public void cancelRequests() {
        getQueue(activity).cancelAll(this);
    }
}
