/* Stand-in for the Baidu game SDK's ActivityAdPage: shows no ads, records the last lifecycle call. */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    private final Activity activity;
    private final Listener listener;
    private String lastCall;

    public ActivityAdPage(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onResume() {
        lastCall = "onResume";
    }

    public void onPause() {
        lastCall = "onPause";
    }

    public void onStop() {
        lastCall = "onStop";
    }

    public void onDestroy() {
        lastCall = "onDestroy";
    }

    /** The last lifecycle call, e.g. "onResume"; null before any. */
    public String getLastCall() {
        return lastCall;
    }
}
