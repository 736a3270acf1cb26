/*
 * Lazily created singleton holding the core SDK's process-wide state. SDKBase.init writes the app
 * id, key and channel through the package-private init, and signers and tasks read them back. The
 * account starts empty. LoginTask sets it after a passing server check, and SDKBase resets it on
 * logout.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;
import android.content.Context;

import com.brimemex.framework.utils.DeviceUtils;
import com.tortatix.sdk.core.bean.Account;
import com.tortatix.sdk.core.param.LoginParams;
import com.tortatix.sdk.core.task.LoginTask;

/**
 * Process-wide state of the core SDK: the app's id and key, the channel, the debug flag and the
 * account that the core login returned.
 */
public class SDKCoreFacade {
    private static SDKCoreFacade instance = null;
    /**
     * Off unless the game turns it on with setDebug.
     */
    private boolean debug = false;
    private int appId;
    private String appKey;
    private int channelId;
    private Account account = new Account(null, null);

    public static synchronized SDKCoreFacade getInstance() {
        if (instance == null) {
            instance = new SDKCoreFacade();
        }
        return instance;
    }

    /**
     * Package-private, so only code in this package, such as SDKBase.init, can set the app
     * identity.
     */
    void init(int appId, String appKey, int channelId) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Delegates to the device utility on every call; nothing is cached here.
     */
    public String getDeviceId(Context context) {
        return DeviceUtils.getDeviceUUID(context);
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Checks the channel's login with the SDK server; the account is kept when it passes.
     */
    public void loginCommonSDK(Activity activity, LoginParams loginParams, LoginTask.LoginCallBack callBack) {
        // Returns at once, and the result arrives later through callBack.
        new LoginTask(activity, loginParams, callBack).execute();
    }
}
