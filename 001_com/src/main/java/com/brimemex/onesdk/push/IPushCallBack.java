/*
 * Callback told either that openPush succeeded, with a message, or that it failed, with a code.
 */
package com.brimemex.onesdk.push;

/**
 * The outcome of opening push.
 */
public interface IPushCallBack {

    void openSucceed(String msg);

    void openFail(int code, String msg);
}
