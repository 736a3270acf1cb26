/*
 * Adapts the PushAgent to the IOneSDKPush contract: init gets the agent for a context and sets its
 * icon, credentials and debug mode, and openPush later asks that agent to open push and passes its
 * result on to the stored IPushCallBack. init must run before openPush, because the agent field
 * starts null and openPush then only reports failure. Closing push, aliases and tags are accepted
 * but have no effect here.
 */
package com.brimemex.onesdk.push;

import android.content.Context;
import android.util.Log;

import com.tortatix.push.PushAgent;

import java.util.ArrayList;

public class OnePushImplement implements IOneSDKPush {
	private static final String TAG = "OnePushImplement";
	/**
	 * The agent's callbacks read this field when they fire, so a listener replaced after openPush
	 * still receives that result.
	 */
	private IPushCallBack mIPushCallBack = null;
	private PushAgent mPushAgent = null;

	@Override
	public void openPush() {
		Log.d(TAG, "openPush called");
		if (mPushAgent != null) {
			mPushAgent.openPush(new PushAgent.OnPushOpenCallBack() {

				@Override
				public void openSuccess() {
					Log.d(TAG, "openPush openSuccess");
					if (mIPushCallBack != null) {
						mIPushCallBack.openSucceed("openSuccess");
					}
				}

				@Override
				public void openFail(int code) {
					Log.d(TAG, "openPush openFail code: " + code);
					if (mIPushCallBack != null) {
						mIPushCallBack.openFail(code, "openFail");
					}
				}
			});
		} else {
			// Without an agent the listener gets code -1 at once; if no listener is set, the call
			// does nothing.
			if (mIPushCallBack != null) {
				mIPushCallBack.openFail(-1, "PushAgent is empty!");
			}
		}
	}

	@Override
	public void init(Context context, String appId, String appKey, boolean isDebug) {
		Log.d(TAG, "openPush init:" + appId);
		// If getInstance returns null, the agent stays unset and every later openPush reports
		// failure.
		mPushAgent = PushAgent.getInstance(context);
		if (mPushAgent != null) {
			mPushAgent.setPushNotifyIcon(context.getApplicationInfo().icon);
			mPushAgent.oneSDKInitPush(appId, appKey);
			mPushAgent.setDebugMode(isDebug);
		}
	}

	@Override
	public void setListener(IPushCallBack listener) {
		mIPushCallBack = listener;
	}

	@Override
	public String getUniqueId(Context context) {
		return (PushAgent.getInstance(context) != null) ? PushAgent.getInstance(context).getDeviceId() : "";
	}

	@Override
	public void closePush() {

	}

	@Override
	public void setAlias(String alias) {

	}

	@Override
	public void delAlias(String alias) {

	}

	@Override
	public void setTags(ArrayList<String> tags) {

	}

	@Override
	public void delTags(ArrayList<String> tags) {

	}
}
