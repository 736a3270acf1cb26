/* Stand-in for the iFlytek speech cloud's SpeechUtility: created only for params carrying "appid=<value>". */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    /** params is "key=value" pairs separated by commas; null unless appid has a non-empty value. */
    public static SpeechUtility createUtility(Context context, String params) {
        if (params == null) {
            return null;
        }
        for (String pair : params.split(",")) {
            String p = pair.trim();
            if (p.startsWith("appid=") && p.length() > "appid=".length()) {
                return new SpeechUtility(p.substring("appid=".length()));
            }
        }
        return null;
    }
}
