/* Stand-in for the Baidu game SDK's ActivityAnalytics: the channel's activity statistics, which do nothing here. */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {
    private final Activity activity;

    public ActivityAnalytics(Activity activity) {
        this.activity = activity;
    }
}
