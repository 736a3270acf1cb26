/*
 * Contract for an analytics back end: initAppInfo comes first with the app id and key, then
 * logEvent takes each event with its parameters.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;

import java.util.HashMap;

/**
 * An analytics back end of the OneSDK: inits with the game's app id and key, then logs events.
 */
public interface IOneSDKAnalytics {

    void initAppInfo(Activity activity, String appId, String appKey);

    void logEvent(String eventId, HashMap paramsMap);
}
