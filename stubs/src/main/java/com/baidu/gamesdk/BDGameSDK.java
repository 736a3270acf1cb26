/*
 * Stand-in for the Baidu game SDK's BDGameSDK (sign-in and billing): answers at once, on the
 * caller's thread. Init needs an app id and key, login signs in the current account with a fresh
 * token, pay never takes money. The hooks below let a run or test play what the channel does by
 * itself (session end, account switch from the floating window).
 */
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
    private static final String DEFAULT_ACCOUNT = "10001";

    private static boolean initialised;
    private static IResponse<Void> sessionInvalidListener;
    private static IResponse<Void> changeAccountListener;
    private static String account;
    private static String loginUid;
    private static String loginAccessToken;
    private static Integer nextLoginCode;
    private static String nextLoginDesc;
    private static Integer nextPayCode;
    private static String nextPayDesc;
    private static PayOrderInfo lastOrder;
    private static boolean floatViewShown;
    private static String lastLifecycleCall;

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        initialised = setting != null && setting.getAppID() > 0
                && setting.getAppKey() != null && !setting.getAppKey().isEmpty();
        if (initialised) {
            response.onResponse(ResultCode.INIT_SUCCESS, "init success", null);
        } else {
            response.onResponse(ResultCode.INIT_FAIL, "init failed: app id and app key are required", null);
        }
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    public static boolean isSupportScreenRecord(Activity activity) {
        return false;
    }

    public static void login(IResponse<Void> response) {
        if (!initialised) {
            response.onResponse(ResultCode.LOGIN_FAIL, "not initialised", null);
            return;
        }
        if (nextLoginCode != null) {
            int code = nextLoginCode;
            String desc = nextLoginDesc;
            nextLoginCode = null;
            nextLoginDesc = null;
            response.onResponse(code, desc, null);
            return;
        }
        signIn(account == null ? DEFAULT_ACCOUNT : account);
        response.onResponse(ResultCode.LOGIN_SUCCESS, "login success", null);
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return loginAccessToken;
    }

    public static void logout() {
        loginUid = null;
        loginAccessToken = null;
    }

    /** Keeps the order and answers unpaid: PAY_FAIL with nobody logged in, else PAY_CANCEL. */
    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastOrder = order;
        if (nextPayCode != null) {
            int code = nextPayCode;
            String desc = nextPayDesc;
            nextPayCode = null;
            nextPayDesc = null;
            response.onResponse(code, desc, order);
        } else if (loginUid == null) {
            response.onResponse(ResultCode.PAY_FAIL, "not logged in", order);
        } else {
            response.onResponse(ResultCode.PAY_CANCEL, "cancelled", order);
        }
    }

    /** The player confirms the channel's exit screen. */
    public static void gameExit(Activity activity, OnGameExitListener listener) {
        listener.onGameExit();
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public static void closeFloatView(Activity activity) {
        floatViewShown = false;
    }

    public static void onResume(Activity activity) {
        lastLifecycleCall = "onResume";
    }

    public static void onPause(Activity activity) {
        lastLifecycleCall = "onPause";
    }

    // ---- what a run or test reads, and what the channel does by itself ----

    public static PayOrderInfo getLastOrder() {
        return lastOrder;
    }

    public static boolean isFloatViewShown() {
        return floatViewShown;
    }

    /** "onResume" or "onPause"; null before either. */
    public static String getLastLifecycleCall() {
        return lastLifecycleCall;
    }

    /** The account the next login signs in (default "10001"). */
    public static void setAccount(String uid) {
        account = uid;
    }

    /** One shot: the next login answers this code (LOGIN_CANCEL or LOGIN_FAIL) instead of signing in. */
    public static void setNextLoginResult(int code, String desc) {
        nextLoginCode = code;
        nextLoginDesc = desc;
    }

    /** One shot: the next pay answers this code. Only a test's own call may set it. */
    public static void setPayResultForTest(int code, String desc) {
        nextPayCode = code;
        nextPayDesc = desc;
    }

    /** The channel ends the session: calls the kept session-invalid listener. */
    public static void fireSessionInvalid(int code, String desc) {
        if (sessionInvalidListener != null) {
            sessionInvalidListener.onResponse(code, desc, null);
        }
    }

    /**
     * The player switches account in the floating window: that uid is signed in with a new token,
     * then the kept change-account listener hears LOGIN_SUCCESS.
     */
    public static void switchAccount(String uid) {
        account = uid;
        signIn(uid);
        if (changeAccountListener != null) {
            changeAccountListener.onResponse(ResultCode.LOGIN_SUCCESS, "account changed", null);
        }
    }

    private static void signIn(String uid) {
        loginUid = uid;
        loginAccessToken = UUID.randomUUID().toString().replace("-", "");
    }
}
