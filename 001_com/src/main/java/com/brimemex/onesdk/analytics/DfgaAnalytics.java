/*
 * Forwards analytics events to the DfgaPlatform singleton under a task id fixed at construction.
 * initAppInfo must run first: it registers the app with DfgaPlatform and keeps the application
 * context. logEvent and its startSDK, loginSDK and logoutSDK wrappers drop events while that
 * context is unset. Every reporting method also returns early unless DownloadParams is in online
 * mode. Network timing and error reports always go under ONE_TASK_ID, whatever task id this
 * instance holds.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.sdk.core.net.DownloadParams;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DfgaAnalytics implements IOneSDKAnalytics {

    public static final String ONESDK_VERSION = "3.2.0";

    public static final int ONE_TASK_ID = 2;

    public static final int GAME_TASK_ID = 3;

    private static final String TAG = "DfgaAnalytics";

    private static final String ONESDK_VOLLEY = "Volley-OneSdk";

    private static final String ONESDK_VOLLEY_VERSION = "1.0.0";

    private int mTaskId = GAME_TASK_ID;

    private Context mContext;

    public DfgaAnalytics(int taskId) {
        mTaskId = taskId;
    }

    /**
     * Returns the versionName of the calling package, or the literal string "null" when the
     * package manager cannot find it.
     */
    public String getAppVersion(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "null";
        }
    }

    @Override
    public void initAppInfo(Activity activity, String appId, String appKey) {
        // Any mode other than online counts as outside the mainland service, so nothing is
        // registered and mContext stays null, which in turn silences logEvent.
        if (DownloadParams.getMode() != DownloadParams.Mode.online) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        if (activity == null) {
            LogUtil.d(TAG, "activity is NULL");
            return;
        }
        mContext = activity.getApplicationContext();
        // ONE_TASK_ID reports the fixed SDK version, while any other task, such as GAME_TASK_ID,
        // reports the host app's versionName.
        String version = mTaskId == ONE_TASK_ID ? ONESDK_VERSION : getAppVersion(mContext);
        DfgaPlatform.getInstance().setDebugMode(LogUtil.isLOG());
        // The appId and appKey parameters are not used here; the id and channel are read from
        // SDKCoreFacade instead.
        DfgaPlatform.getInstance().initAppInfo(activity, mTaskId, SDKCoreFacade.getInstance().getAppId(),
                SDKCoreFacade.getInstance().getChannelId(), version, AccessType.MAIN_LAND);
    }
    public void logStartSDK() {
        logEvent("startSDK", null);
    }
    public void logLoginSDK(String userId) {
        // The user id is sent under the key "userid", and a null userId is still put into the map.
        HashMap hintMap = new HashMap();
        hintMap.put("userid", userId);
        logEvent("loginSDK", hintMap);
    }
    public void logLogoutSDK(String userId) {
        HashMap hintMap = new HashMap();
        hintMap.put("userid", userId);
        logEvent("logoutSDK", hintMap);
    }
    @Override
    public void logEvent(String eventId, HashMap paramsMap) {
        if (DownloadParams.getMode() != DownloadParams.Mode.online) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        if (mContext == null) {
            LogUtil.d(TAG, "mContext is NULL");
            return;
        }
        DfgaPlatform.getInstance().uploadEvent(mContext, mTaskId, eventId, paramsMap);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DfgaPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void uploadNetCorrect(String interface_name, String interface_code, int costTime, Map<String, String> hintMap) {
        if (DownloadParams.getMode() != DownloadParams.Mode.online) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        // This uses ONE_TASK_ID rather than mTaskId, so network timings from a game-task instance
        // are still filed under the SDK task.
        DfgaPlatform.getInstance().uploadNetCorrect(mContext,
                ONE_TASK_ID,
                interface_name,
                interface_code,
                costTime,
                hintMap);
    }

    public void uploadNetError(String interface_name, String interface_code, String net_error_code, Map hintMap) {
        if (DownloadParams.getMode() != DownloadParams.Mode.online) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        // Error reports carry the fixed client library name and version constants alongside the
        // error code.
        DfgaPlatform.getInstance().uploadNetError(mContext,
                ONE_TASK_ID,
                interface_name,
                interface_code,
                net_error_code,
                ONESDK_VOLLEY,
                ONESDK_VOLLEY_VERSION,
                hintMap);
    }
}
