/*
 * Process-wide entry point that owns two DfgaAnalytics instances. The game-task one is created and
 * registered as soon as the singleton is built, and the SDK-task one on first request. Both
 * register against OneSDKContext's game activity rather than the context passed in. If that
 * activity is null at that moment, their initAppInfo returns early and their events are dropped.
 */
package com.brimemex.onesdk.analytics;

import android.content.Context;

import com.tortatix.sdk.core.Proguard;
import com.tortatix.sdk.core.open.OneSDKContext;
import com.tortatix.sdk.core.open.SDKCoreFacade;

import java.util.HashMap;

public class OneSDKAnalyticsAPI implements Proguard {

    private static OneSDKAnalyticsAPI INSTANCE = null;

    private Context mContext;

    private IOneSDKAnalytics mIOneSDKAnalytics;

    private DfgaAnalytics mOneSDKDfgaAnalytics;

    private OneSDKAnalyticsAPI(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        initAppInfo();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static synchronized OneSDKAnalyticsAPI getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new OneSDKAnalyticsAPI(context);
        }
        return INSTANCE;
    }

    private void initAppInfo() {
        if (mIOneSDKAnalytics == null) {
            mIOneSDKAnalytics = new DfgaAnalytics(DfgaAnalytics.GAME_TASK_ID);
            mIOneSDKAnalytics.initAppInfo(OneSDKContext.getGameActivity(),
                    SDKCoreFacade.getInstance().getAppId() + "",
                    SDKCoreFacade.getInstance().getAppKey());
        }
    }

    public DfgaAnalytics getOneSDKAnalytics() {
        if (mOneSDKDfgaAnalytics == null) {
            mOneSDKDfgaAnalytics = new DfgaAnalytics(DfgaAnalytics.ONE_TASK_ID);
            // Empty id and key do no harm, because DfgaAnalytics reads those values from
            // SDKCoreFacade.
            mOneSDKDfgaAnalytics.initAppInfo(OneSDKContext.getGameActivity(), "", "");
        }
        return mOneSDKDfgaAnalytics;
    }

    /**
     * The context argument is ignored, so this behaves exactly like the two-argument overload.
     */
    @Deprecated
    public void logEvent(Context context, String eventId, HashMap paramsMap) {
        if (mIOneSDKAnalytics != null) {
            mIOneSDKAnalytics.logEvent(eventId, paramsMap);
        }
    }

    public void logEvent(String eventId, HashMap paramsMap) {
        if (mIOneSDKAnalytics != null) {
            mIOneSDKAnalytics.logEvent(eventId, paramsMap);
        }
    }
}
