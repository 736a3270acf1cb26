/*
 * Shows a long Android toast whose text is the message followed by the code in parentheses, so
 * "Error" with 5 shows "Error(5)".
 */
package com.tortatix.sdk.core.util;

import android.content.Context;

/**
 * The SDK's error toast: the message with its error code.
 */
public class Toast {

    public static void makeToastOneSDKError(Context context, String msg, int code) {
        android.widget.Toast.makeText(context, msg + "(" + code + ")", android.widget.Toast.LENGTH_LONG).show();
    }
}
