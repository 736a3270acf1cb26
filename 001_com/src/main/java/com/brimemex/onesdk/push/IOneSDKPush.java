/*
 * Contract for a push service: init with the app id and key and a debug flag, a listener told how
 * openPush ends, then alias and tag calls that add or remove values.
 */
package com.brimemex.onesdk.push;

import android.content.Context;

import java.util.ArrayList;

/**
 * A push service, created by PushImplLoader and inited once with the app's id and key.
 */
public interface IOneSDKPush {

    void init(Context context, String appId, String appKey, boolean isDebug);

    void setListener(IPushCallBack listener);

    void openPush();

    void closePush();

    String getUniqueId(Context context);

    void setAlias(String alias);

    void delAlias(String alias);

    void setTags(ArrayList<String> tags);

    void delTags(ArrayList<String> tags);
}
