/*
 * Gathers app, account and device identifiers, signs them and posts them to the device-info URL on
 * a background thread, then uses the JSON reply to set up the logger. doInBackground returns the
 * reply of buildDeviceParams, and onPostExecute hands that string to handleResponse on the main
 * thread. A reply code of 0 starts LogController in debug mode, any other or missing code starts
 * it without debug, and a reply that is not valid JSON leaves it uninitialised.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.brimemex.framework.utils.DeviceUtils;
import com.tortatix.sdk.core.log.manager.LogController;
import com.tortatix.sdk.core.log.support.LogDeviceInfo;
import com.tortatix.sdk.core.net.DownloadParams;
import com.tortatix.sdk.core.net.RequestSigner;
import com.tortatix.sdk.core.open.SDKCoreFacade;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoTask extends AsyncTask {

	private Context context;
	public DeviceInfoTask(Context context) {
		this.context = context;
	}
	
	protected String buildDeviceParams() {
		RequestSigner signer = new RequestSigner(context);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		// Appending "" turns the value into text before the emptiness check, so only an empty
		// result is left out.
		String appID = SDKCoreFacade.getInstance().getAppId()+"";
		if (!TextUtils.isEmpty(appID)) {
			hashMap.put("appId", appID);
		}
		
		String userId = SDKCoreFacade.getInstance().getAccount().getUserId();
		if (!TextUtils.isEmpty(userId)) {
			hashMap.put("userId", userId);
		}
		
		// 设备
		String deviceID = DeviceUtils.getDeviceUUID(context);
		if (!TextUtils.isEmpty(deviceID)) {
			hashMap.put("deviceId", deviceID);
		}
		String deviceModel = LogDeviceInfo.getDeviceModel();
		if (!TextUtils.isEmpty(deviceModel)) {
			// Spaces are removed from the model name, e.g. "Pixel 4 XL" becomes "Pixel4XL".
			deviceModel = deviceModel.replace(" ", "");
			deviceModel = deviceModel.trim();
			hashMap.put("deviceName", deviceModel);
		}
		
		String channalId = SDKCoreFacade.getInstance().getChannelId()+"";
		if (!TextUtils.isEmpty(channalId)) {
			hashMap.put("channelId", channalId);
		}
		
		String mac = LogDeviceInfo.getMacAddress()+"";
		if (!TextUtils.isEmpty(mac)) {
			// The MAC is sent lowercase without colons: "AA:BB:CC:DD:EE:FF" becomes
			// "aabbccddeeff".
			hashMap.put("mac", mac.toLowerCase().replace(":", ""));
		}
		
		String versionCode = LogDeviceInfo.getVersionCode(context)+"";
		if (!TextUtils.isEmpty(versionCode)) {
			hashMap.put("versionCode", versionCode);
		}
		
		String systemVersion = LogDeviceInfo.getSystemVersion()+"";
		if (!TextUtils.isEmpty(systemVersion)) {
			hashMap.put("systemVersion", systemVersion);
		}
		// The signature is computed before "sign" is added, so it covers only the other fields.
		String sign = signer.sign(hashMap);
		if (!TextUtils.isEmpty(sign)) {
			hashMap.put("sign", sign);
		}
		return signer.post(DownloadParams.getDeviceInfoUrl(), hashMap);
	}
	
	public void initLogger(Context context, boolean debug){
		Log.d("test", "debug  ="+debug);
		LogController.getInstance();
		LogController.init(context, debug);
	}
	
	protected void handleResponse(final String result) {
		super.onPostExecute(result);
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// optInt falls back to -1 when "code" is missing or not numeric, which takes the
			// non-debug branch.
			int status = jsonObject.optInt("code", -1);
			if (0 == status) {	//请求成功
				initLogger(context, true);
			}else {
				initLogger(context, false);
			}
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		return buildDeviceParams();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String)result);
	}

}
