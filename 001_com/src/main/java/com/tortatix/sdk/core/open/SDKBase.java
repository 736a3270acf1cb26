/*
 * Every channel adapter extends this class, and the game calls through it. The public methods
 * store the game's callback and hand the work to the abstract *Impl methods. The adapter later
 * calls the protected succeed, failed and cancelled methods, which log and pass the result to the
 * stored callback. App id, key and account live in SDKCoreFacade, so init must run before login or
 * pay can rely on them. The lifecycle hooks here do nothing but complete, so adapters can override
 * them.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.tortatix.sdk.core.bean.Account;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.open.SDKInterface.CompleteCallBack;
import com.tortatix.sdk.core.open.SDKInterface.ExitCallBack;
import com.tortatix.sdk.core.open.SDKInterface.InitCallBack;
import com.tortatix.sdk.core.open.SDKInterface.LoginCallBack;
import com.tortatix.sdk.core.open.SDKInterface.LogoutCallBack;
import com.tortatix.sdk.core.open.SDKInterface.PayCallBack;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.DeviceInfoTask;
import com.tortatix.sdk.core.util.LogUtil;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.UUID;

/**
 * Base of every channel adapter. The channel class is named by the manifest setting
 * ONESDK_CHANNEL_CLASS and created once; the adapter implements the *Impl methods and reports
 * back through the succeed, failed and cancelled methods here.
 */
public abstract class SDKBase {
    private static final String TAG = "SDKBase";
    /**
     * The one adapter for the process. It stays null if the channel class could not be created.
     */
    private static SDKBase instance = null;

    /**
     * The latest activity passed to getInstance. Analytics and the device-info task use it.
     */
    private Activity activity;
    private InitCallBack initCallBack;
    private LoginCallBack loginCallBack;
    private LogoutCallBack logoutCallBack;
    private PayCallBack payCallBack;
    private OrderParams orderParams;
    /**
     * Replaced on each doPay. Adapters read it through getCommonOrderId.
     */
    private String commonOrderId;

    public enum UserInfoType {
        CREATE_ROLE, LOGIN, ROLE_LEVEL_CHANGE
    }

    /**
     * The adapter is created on the first call; every call with an activity keeps it as the
     * game's activity.
     */
    public static synchronized SDKBase getInstance(Activity activity) {
        // A null activity never creates the adapter, so the first call must pass one. Later calls
        // may pass null just to fetch it.
        if (instance == null && activity != null) {
            instance = createChannel(activity);
        }
        // Each non-null activity replaces the stored one, both here and in OneSDKContext, so
        // callbacks use the activity that came last.
        if (instance != null && activity != null) {
            instance.activity = activity;
            OneSDKContext.gameActivity = activity;
        }
        return instance;
    }

    /**
     * Reads ONESDK_CHANNEL_CLASS from the manifest and calls the first declared constructor of
     * that class with no arguments, even a private one. Any failure is printed and yields null: no
     * meta-data, an unknown class, or a constructor that needs arguments.
     */
    private static SDKBase createChannel(Activity activity) {
        SDKBase temp = null;
        try {
            String className = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("ONESDK_CHANNEL_CLASS");
            Constructor<?>[] constructor = Class.forName(className).getDeclaredConstructors();
            AccessibleObject.setAccessible(constructor, true);
            temp = (SDKBase) constructor[0].newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract String getVersion();

    protected abstract ConfigReader getConfigReader();

    protected abstract String getLoginSchemeVersion();

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    protected abstract void doLogoutImpl();

    protected abstract void showFloatViewImpl();

    protected abstract void dismissFloatViewImpl();

    /**
     * The default init settings come from the adapter's ConfigReader.
     */
    protected HashMap<String, Param> getInitConfig() {
        return getConfigReader().read();
    }

    /**
     * Keeps the app id and key, starts the SDK's background work (device info, the SDK's own
     * start event) and lets the channel init.
     */
    public void init(int appId, String appKey, InitCallBack callBack) {
        // The app id, key and channel are stored first, because later signed requests read them
        // from SDKCoreFacade.
        initCallBack = callBack;
        SDKCoreFacade.getInstance().init(appId, appKey, getChannelId());
        LogUtil.d(TAG, "init " + getChannelName() + " " + getVersion() + " appId=" + appId);
        new DeviceInfoTask(activity).execute();
        OneSDKAnalyticsAPI.getInstance(activity).getOneSDKAnalytics().logStartSDK();
        // The channel's init runs last and answers through initSucceed or initFailed.
        initImpl();
    }

    /**
     * Called by the adapter. As in every result method below, a missing callback is ignored.
     */
    protected void initSucceed(String extraJson) {
        LogUtil.d(TAG, "initSucceed " + extraJson);
        if (initCallBack != null) {
            initCallBack.initSucceed(extraJson);
        }
    }

    protected void initFailed(String reason) {
        LogUtil.d(TAG, "initFailed " + reason);
        if (initCallBack != null) {
            initCallBack.initFailed(reason);
        }
    }

    public void doLogin(LoginCallBack callBack) {
        // The callback is stored before doLoginImpl, so an adapter that reports at once still
        // finds it.
        loginCallBack = callBack;
        doLoginImpl();
    }

    /**
     * Hands the account that the core login keeps to the game.
     */
    protected void loginSucceed(String msg) {
        // Reads the account from SDKCoreFacade, so the adapter must call this only after the core
        // login has stored it. Before that, it gets the empty account that SDKCoreFacade starts
        // with.
        Account account = SDKCoreFacade.getInstance().getAccount();
        LogUtil.d(TAG, "loginSucceed " + account.getUserId());
        OneSDKAnalyticsAPI.getInstance(activity).getOneSDKAnalytics().logLoginSDK(account.getUserId());
        if (loginCallBack != null) {
            loginCallBack.succeed(account.getUserId(), account.getToken(), getChannelName(), msg);
        }
    }

    protected void loginFailed(String msg) {
        LogUtil.d(TAG, "loginFailed " + msg);
        if (loginCallBack != null) {
            loginCallBack.failed(msg);
        }
    }

    protected void loginCancelled() {
        LogUtil.d(TAG, "loginCancelled");
        if (loginCallBack != null) {
            loginCallBack.cancelled();
        }
    }

    public void setLogoutCallBack(LogoutCallBack callBack) {
        logoutCallBack = callBack;
    }

    /**
     * The result goes to the callback given to setLogoutCallBack, and only success is forwarded.
     */
    public void doLogout() {
        doLogoutImpl();
    }

    protected void logoutSucceed() {
        // The user id is read before the account is reset, so analytics still receives the user
        // who logged out.
        String userId = SDKCoreFacade.getInstance().getAccount().getUserId();
        LogUtil.d(TAG, "logoutSucceed " + userId);
        // Replaces the account with an empty one, so the next loginSucceed needs a new core login
        // first.
        SDKCoreFacade.getInstance().setAccount(new Account(null, null));
        OneSDKAnalyticsAPI.getInstance(activity).getOneSDKAnalytics().logLogoutSDK(userId);
        if (logoutCallBack != null) {
            logoutCallBack.succeed();
        }
    }

    /**
     * Keeps the order and gives it a new common order id before the channel pays it.
     */
    public void doPay(OrderParams params, PayCallBack callBack) {
        orderParams = params;
        payCallBack = callBack;
        // A UUID with its dashes removed: 32 hexadecimal characters, new on every pay call even
        // for the same game order.
        commonOrderId = UUID.randomUUID().toString().replace("-", "");
        LogUtil.d(TAG, "doPay " + params.getOrderNum() + " commonOrderId=" + commonOrderId);
        doPayImpl(params);
    }

    protected String getCommonOrderId() {
        return commonOrderId;
    }

    /**
     * Each pay result reports the order number from the most recent doPay.
     */
    protected void paySucceed(String msg) {
        if (payCallBack != null) {
            payCallBack.succeed(orderParams.getOrderNum(), msg);
        }
    }

    protected void payFailed(String msg) {
        if (payCallBack != null) {
            payCallBack.failed(orderParams.getOrderNum(), msg);
        }
    }

    protected void payCancelled(String msg) {
        if (payCallBack != null) {
            payCallBack.cancelled(orderParams.getOrderNum(), msg);
        }
    }

    protected void payOrdered(String msg) {
        if (payCallBack != null) {
            payCallBack.ordered(orderParams.getOrderNum(), msg);
        }
    }

    /**
     * Only logs the role and completes at once.
     */
    public void submitUserInfo(UserInfoType type, UserInfo userInfo, CompleteCallBack callBack) {
        LogUtil.d(TAG, "submitUserInfo " + type + " role=" + userInfo.getRoleId() + " lv=" + userInfo.getLv());
        complete(callBack);
    }

    public void showFloatView() {
        showFloatViewImpl();
    }

    public void dismissFloatView() {
        dismissFloatViewImpl();
    }

    /**
     * Without a channel exit screen, Back asks the game to show its own.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, ExitCallBack exitCallBack) {
        // Back is always consumed and the game is told to show its own exit view. Other keys
        // return false, so the game handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCallBack.onGameHasExitView();
            return true;
        }
        return false;
    }

    /**
     * These hooks only complete the callback, so the game's sequence goes on whether or not an
     * adapter overrides them.
     */
    public void onRelease(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onCreate(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onAttachedToWindow(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onStart(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onResume(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onPause(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onStop(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onRestart(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onDestroy(CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onSaveInstanceState(Bundle outState, CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onConfigurationChanged(Configuration newConfig, CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onNewIntent(Intent intent, CompleteCallBack callBack) {
        complete(callBack);
    }

    /**
     * One shared null check, so the game may pass no callback.
     */
    private static void complete(CompleteCallBack callBack) {
        if (callBack != null) {
            callBack.onComplete();
        }
    }
}
