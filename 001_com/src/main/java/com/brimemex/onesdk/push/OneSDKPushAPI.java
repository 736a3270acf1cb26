/*
 * Lazily builds one shared push facade. It loads the push implementation by name, initialises it
 * with the app id, key and debug flag from SDKCoreFacade, and forwards device-id and open-push
 * requests to it. Call setListener before openPush, because the listener is handed to the
 * implementation only when openPush runs.
 */
package com.brimemex.onesdk.push;

import android.content.Context;

import com.tortatix.sdk.core.Proguard;
import com.tortatix.sdk.core.open.SDKCoreFacade;

/**
 * <pre>
 *     desc   : 推送api
 * </pre>
 */
public class OneSDKPushAPI implements Proguard {
	private static OneSDKPushAPI INSTANCE = null;
	private Context mContext;
	private IOneSDKPush mIOneSDKPush;
	private IPushCallBack mIPushCallBack;

	private OneSDKPushAPI(Context context) {
		this.mContext = context;
		mIOneSDKPush = PushImplLoader.getPushImpl();
		if (mIOneSDKPush != null) {
			mIOneSDKPush.init(context, SDKCoreFacade.getInstance().getAppId() + "", SDKCoreFacade.getInstance().getAppKey(), SDKCoreFacade.getInstance().isDebug());
		}
	}

	/**
	 * The first context given is kept; later calls return the same instance and ignore their
	 * context.
	 */
	public synchronized static OneSDKPushAPI getInstance(Context context) {
		if (OneSDKPushAPI.INSTANCE == null) {
			OneSDKPushAPI.INSTANCE = new OneSDKPushAPI(context);
		}
		return OneSDKPushAPI.INSTANCE;
	}

	/**
	 * 获取设备唯一id
	 */
	public String getUniqueId(Context context) {
		if (mIOneSDKPush != null) {
			return mIOneSDKPush.getUniqueId(context);
		} else {
			// When no implementation loaded, the device id comes from SDKCoreFacade instead.
			return SDKCoreFacade.getInstance().getDeviceId(context);
		}
	}

	/**
	 * 打开推送。
	 */
	public void openPush() {
		if (mIOneSDKPush != null) {
			mIOneSDKPush.setListener(mIPushCallBack);
			mIOneSDKPush.openPush();

		} else {
			if (mIPushCallBack != null) {
				mIPushCallBack.openFail(-1, "IOneSDKPush is empty,Function not support!");

			}
		}
	}

	public void setListener(IPushCallBack IPushCallBack) {
		this.mIPushCallBack = IPushCallBack;
	}
}
