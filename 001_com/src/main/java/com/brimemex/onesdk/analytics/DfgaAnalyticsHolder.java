/*
 * Lazily creates one shared DfgaAnalytics for GAME_TASK_ID. Callers must still call initAppInfo on
 * it before logEvent records anything.
 */
package com.brimemex.onesdk.analytics;

public enum DfgaAnalyticsHolder {

    INSTANCE;

    private static IOneSDKAnalytics analytics = null;

    public static IOneSDKAnalytics getAnalytics() {
        IOneSDKAnalytics iOneSDKAnalytics = null;
        if (analytics != null) {
            iOneSDKAnalytics = analytics;
        } else {
            analytics = iOneSDKAnalytics = new DfgaAnalytics(DfgaAnalytics.GAME_TASK_ID);
        }
        return iOneSDKAnalytics;
    }

}
