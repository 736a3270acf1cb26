/*
 * Stand-in for the push service's PushAgent: keeps the settings it is given, opens push once it
 * has an app id and key, and gives a device id that stays the same across starts.
 */
package com.tortatix.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    public static final int OPEN_FAIL_NOT_INITIALISED = -2;
    private static final String PREFS = "push_agent";
    private static final String KEY_DEVICE_ID = "device_id";

    private static PushAgent instance;

    private final Context context;
    private String appId;
    private String appKey;

    public interface OnPushOpenCallBack {
        void openSuccess();

        void openFail(int code);
    }

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** No notification is ever shown here, so the icon and the debug flag change nothing. */
    public void setPushNotifyIcon(int icon) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void oneSDKInitPush(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** openSuccess with an app id (not "0") and key from oneSDKInitPush, else openFail(-2). */
    public void openPush(OnPushOpenCallBack callBack) {
        boolean ready = appId != null && !appId.isEmpty() && !"0".equals(appId)
                && appKey != null && !appKey.isEmpty();
        if (ready) {
            callBack.openSuccess();
        } else {
            callBack.openFail(OPEN_FAIL_NOT_INITIALISED);
        }
    }

    /** A UUID made once and kept in the SharedPreferences "push_agent". */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
