/*
 * Core login request built on BaseRequestTask. createRequestCommon merges the channel's login
 * fields with the app id, channel id and device id, signs them, and the reply is parsed into
 * LoginResult. A passing reply stores the returned user id and token as the account in
 * SDKCoreFacade before the caller's callback runs, so SDKBase.loginSucceed can read it. Every
 * failure ends in callBack.failed.
 */
package com.tortatix.sdk.core.task;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.tortatix.sdk.core.bean.Account;
import com.tortatix.sdk.core.bean.LoginResult;
import com.tortatix.sdk.core.bean.RequestCommon;
import com.tortatix.sdk.core.net.DownloadParams;
import com.tortatix.sdk.core.net.RequestSigner;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.param.LoginParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The core login: the SDK server checks the channel's login and answers the SDK's user and token.
 */
public class LoginTask extends BaseRequestTask<LoginResult> {
    private final LoginParams loginParams;
    private final LoginCallBack callBack;

    public interface LoginCallBack {
        void succeed(String msg);

        void failed(String msg);
    }

    public LoginTask(Activity activity, LoginParams loginParams, LoginCallBack callBack) {
        // The URL is read here, so DownloadParams must be initialised before the task is created.
        super(activity, DownloadParams.getLoginUrl(), LoginResult.class, null);
        this.loginParams = loginParams;
        this.callBack = callBack;
    }

    @Override
    public RequestCommon createRequestCommon() {
        SDKCoreFacade facade = SDKCoreFacade.getInstance();
        // Copied so the channel's LoginParams map is left unchanged. The core fields then
        // overwrite any channel entries with the same keys.
        Map<String, String> params = new HashMap<String, String>(loginParams.getParams());
        params.put("appId", String.valueOf(facade.getAppId()));
        params.put("channelId", String.valueOf(facade.getChannelId()));
        params.put("deviceId", facade.getDeviceId(activity));
        params.put("sign", new RequestSigner(activity).sign(params));
        return new RequestCommon(params);
    }

    @Override
    protected void onSuccess(LoginResult response) {
        // Success needs a reply with code 0 and data. Otherwise the message is "code:msg", for
        // example "1:invalid token".
        if (response != null && response.getCode() == 0 && response.getData() != null) {
            SDKCoreFacade.getInstance().setAccount(new Account(response.getData().getUserId(), response.getData().getToken()));
            callBack.succeed(response.getMsg());
        } else {
            callBack.failed(response == null ? "empty response" : response.getCode() + ":" + response.getMsg());
        }
    }

    @Override
    protected void onError(VolleyError error) {
        callBack.failed(error == null ? "request failed" : String.valueOf(error));
    }

    @Override
    protected void onNetworkUnavailable(String error) {
        callBack.failed(error);
    }
}
