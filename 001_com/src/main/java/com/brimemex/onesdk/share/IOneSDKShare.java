/*
 * Contract for each share platform class: init it once with a context, then call share with a
 * callback.
 */
package com.brimemex.onesdk.share;

import android.content.Context;

import com.tortatix.sdk.core.Proguard;

public interface IOneSDKShare extends Proguard {

    void init(Context context);

    void share(ShareParams shareParams, OneSDKShareAPI.IShareCallback listener);
}
