/*
 * Maps a Volley failure to one int: a received HTTP status wins, otherwise -1001 marks a timeout,
 * -1002 no connection, -1003 a parse failure and -1000 anything else.
 */
package com.tortatix.sdk.core.util;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * One code per kind of request failure: the HTTP status when the server answered.
 */
public class VolleyErrorHelper {

    public static int getErrorCode(VolleyError error) {
        // Checked first, so a failure that still carries a response, such as a parse error on a
        // 200 reply, yields 200 rather than -1003.
        if (error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        if (error instanceof TimeoutError) {
            return -1001;
        }
        if (error instanceof NoConnectionError) {
            return -1002;
        }
        if (error instanceof ParseError) {
            return -1003;
        }
        return -1000;
    }
}
