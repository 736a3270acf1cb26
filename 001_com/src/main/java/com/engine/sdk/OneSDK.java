/*
 * Bridges the game to a channel SDK reached through SDKBase, using MainActivity's static instance
 * as the context for every call. Init reads the app id and key from manifest metadata, starts the
 * SDK and registers the logout handler. Login, Pay and the SubmitUserInfo methods then pass game
 * actions to the SDK, and the lifecycle methods mirror the activity callbacks one for one. Login
 * callbacks store the current user id and token, the logout callback clears them, and account
 * changes are reported to the Unity "Client" object. Analytics events go to OneSDKAnalyticsAPI
 * and, around login, to StatService as well.
 */
package com.engine.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface.CompleteCallBack;
import com.tortatix.sdk.core.open.SDKInterface.ExitCallBack;
import com.tortatix.sdk.core.open.SDKInterface.InitCallBack;
import com.tortatix.sdk.core.open.SDKInterface.LoginCallBack;
import com.tortatix.sdk.core.open.SDKInterface.LogoutCallBack;
import com.tortatix.sdk.core.open.SDKInterface.PayCallBack;
import com.tortatix.sdk.core.open.UserInfo;
import com.tortatix.sdk.core.param.OrderParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class OneSDK {
	public static boolean isDebug = false;
	private static final String TAG = "com.engine.sdk.OneSDK";
	/**
	 * getInstance creates this on its first call and returns the same object afterwards.
	 */
	private static OneSDK Instance = null;
	/**
	 * Set by the login success callback and cleared by the logout callback; Login does nothing
	 * while it holds a value.
	 */
	private String m_userIdentity = null;
	private String m_accountToken = null;
	public static final int MY_PERMISSION_OnLaunch = 2;

	public OneSDK() {}

	public static OneSDK getInstance() {
		if (Instance == null) {
			Instance = new OneSDK();
		}

		return Instance;
	}

	public String GetUserIdentity() {
		return m_userIdentity;
	}

	public String GetAccountToken() {
		return m_accountToken;
	}

	/**
	 * The channel id picks per-channel order settings in Pay.
	 */
	public int GetChannelId() {
		return SDKBase.getInstance(MainActivity.getInstance()).getChannelId();
	}

	/**
	 * Must run after MainActivity.onCreate has stored its instance, because every call below reads
	 * the activity through MainActivity.getInstance.
	 */
	public void Init(boolean bDebug) {
		SDKCoreFacade.getInstance().setDebug(bDebug);
		int appID = 0;
		String appKey = null;

		// If the lookup throws, for example because the manifest has no metaData bundle, the stack
		// trace is printed and init goes on with appID 0 and a null key.
		try {
			ApplicationInfo appInfo = MainActivity.getInstance().getPackageManager().getApplicationInfo(MainActivity.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			appKey = appInfo.metaData.getString("ONESDK_APPKEY");
			appID = appInfo.metaData.getInt("ONESDK_APPID");
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Success logs the EVENT_SDK_INITSUCCEED analytics event, while failure is only written to
		// the log.
		SDKBase.getInstance(MainActivity.getInstance()).init(appID, appKey, new InitCallBack() {

			@Override
			public void initSucceed(String extraJson) {
				Log.d(TAG, "initSucceed, extraJson:" + extraJson);
				OneSDKAnalyticsAPI.getInstance(MainActivity.getInstance()).logEvent(MainActivity.getInstance(), "EVENT_SDK_INITSUCCEED", null);
			}

			@Override
			public void initFailed(String reason) {
				Log.d(TAG, "initFailed, reason:" + reason);
			}
		});

		// kaopu 渠道不处理注销回调
		SDKBase.getInstance(MainActivity.getInstance()).setLogoutCallBack(new LogoutCallBack() {
            @Override
            public void succeed() {
                // On every other channel, Unity receives CallBack_Logout and the stored id and
                // token are cleared, so the next Login call reaches doLogin again.
                if (!SDKBase.getInstance(MainActivity.getInstance()).getChannelName().equals("kaopu")) {
                    Log.d(TAG, "LogoutCallBack succeed");
                    UnityPlayer.UnitySendMessage("Client","CallBack_Logout","");
                    m_userIdentity = null;
                    m_accountToken = null;
                    Toast.makeText(MainActivity.getInstance(), "帐号退出成功", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failed(String s) {
                Log.d(TAG, "LogoutCallBack failed" + s);
            }
        });

		// The SDK's create hook runs from here, because MainActivity calls Init from its own
		// onCreate.
		SDKBase.getInstance(MainActivity.getInstance()).onCreate(new CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
		// This event is logged on every Init call, whatever the init callback later reports.
		OneSDKAnalyticsAPI.getInstance(MainActivity.getInstance()).logEvent(MainActivity.getInstance(), "EVENT_SDK_INIT", null);
	}

	public void onAttachedToWindow() {
		SDKBase.getInstance(MainActivity.getInstance()).onAttachedToWindow(new CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
	}

	public void Login() {
		// While a user id is stored, Login neither logs events nor opens the SDK login.
		if (m_userIdentity == null) {
			OneSDKAnalyticsAPI.getInstance(MainActivity.getInstance()).logEvent(MainActivity.getInstance(), "EVENT_SDK_LOGINVIEW", null);
			StatService.trackCustomKVEvent(MainActivity.getInstance(), "EVENT_SDK_LOGINVIEW", new Properties());

			SDKBase.getInstance(MainActivity.getInstance()).doLogin(new LoginCallBack() {
				@Override
				public void succeed(String userId, String token, String channelName, String extraJson) {
					Log.d(TAG, "login succeed!");
					OneSDKAnalyticsAPI.getInstance(MainActivity.getInstance()).logEvent(MainActivity.getInstance(), "EVENT_SDK_LOGINSUCCEED", null);
					StatService.trackCustomKVEvent(MainActivity.getInstance(), "EVENT_SDK_LOGINSUCCEED", new Properties());

					// Example: with "A" stored and the SDK reporting "B", Unity receives
					// CallBack_LogoutSucceeded before the fields switch to "B"; on a first login
					// the stored id is null, so nothing is sent.
					if (userId.equals(m_userIdentity) == false) {
						if (m_userIdentity != null)
							UnityPlayer.UnitySendMessage("Client", "CallBack_LogoutSucceeded", "");
					}

					// The id and the token are replaced together.
					m_userIdentity = userId;
					m_accountToken = token;
				}

				@Override
				public void failed(String msg) {
					Log.d(TAG, "login failed:" + msg);
				}

				@Override
				public void cancelled() {
					Log.d(TAG, "login cancelled");
				}
			});
		}
	}

	/**
	 * Copies the caller's order data and role details into an OrderParams and passes it to the
	 * SDK's doPay.
	 */
	public void Pay(String gameOrderID, int totalPrice, String productName, String productID,int productCount, int exchangeRate, String currencyName, String productDesc, String userInfo) {
		OrderParams orderInfo = new OrderParams();
		// Read once and used below for channel-specific settings.
		int cid = GetChannelId();
		orderInfo.setOrderNum(gameOrderID);
		Log.v(TAG, "GAME ORDER ID :" + gameOrderID);
		orderInfo.setPrice(totalPrice);// 订单金额
		Log.v(TAG, "PRICE :" + totalPrice);
		// Role, zone, balance, level and party values come from getUserInfo, which builds a new
		// UserInfo object on each call.
		orderInfo.setServerId(getUserInfo(userInfo).getZoneId());
		orderInfo.setExchangeRate(exchangeRate);

		orderInfo.setProductId(productID);
		if(cid == 51 || cid == 86) {
			orderInfo.setProductCount(productCount);
			orderInfo.setProductName(productName);
		} else {
			orderInfo.setProductCount(productCount);
			orderInfo.setProductName(productName);
		}
		// The SDK's description field carries productName, while the caller's productDesc travels
		// in the ext field.
		orderInfo.setProductDesc(productName);

		orderInfo.setExt(productDesc);
		orderInfo.setBalance(getUserInfo(userInfo).getBalance());// 游戏玩家余额
		orderInfo.setVip(getUserInfo(userInfo).getVip());
		orderInfo.setLv(getUserInfo(userInfo).getLv());
		orderInfo.setPartyName(getUserInfo(userInfo).getPartyName());
		orderInfo.setRoleName(getUserInfo(userInfo).getRoleName());// 角色名
		orderInfo.setRoleId(getUserInfo(userInfo).getRoleId());// 角色Id
		orderInfo.setServerName(getUserInfo(userInfo).getZoneName());// 角色所在服别名字
		orderInfo.setCompany("pwrd");// 区分游戏名
		orderInfo.setCurrencyName(currencyName);// 充值后玩家的货币兑换信息

		// For channel 45, the exchange rate and currency name set above are overwritten, so the
		// caller's values for these two fields are ignored on that channel.
		if (cid == 45) {
			orderInfo.setExchangeRate(1);
			orderInfo.setCurrencyName("元");
		}
		// Each result callback only shows a toast with the order id and the SDK's message; nothing
		// is sent back to Unity from here.
		SDKBase.getInstance(MainActivity.getInstance()).doPay(orderInfo, new PayCallBack() {

			@Override
			public void succeed(String gameOrderId, String extraJson) {
				Toast.makeText(MainActivity.getInstance(), "pay succeed:" + gameOrderId + extraJson, Toast.LENGTH_LONG).show();
			}

			@Override
			public void failed(String gameOrderId, String msg) {
				Toast.makeText(MainActivity.getInstance(), "pay failed:" + gameOrderId+ msg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void cancelled(String gameOrderId, String msg) {
				Toast.makeText(MainActivity.getInstance(), "pay cancelled:" + gameOrderId+ msg, Toast.LENGTH_LONG).show();
			}


			@Override
			public void ordered(String gameOrderId, String msg) {
				Toast.makeText(MainActivity.getInstance(), "pay ordered:" + gameOrderId+ msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the SDK's floating tool view; ToolBarHide below dismisses it.
	 */
	public void ToolBarShow() {
		SDKBase.getInstance(MainActivity.getInstance()).showFloatView();
	}

	public void ToolBarHide() {
		SDKBase.getInstance(MainActivity.getInstance()).dismissFloatView();
	}

	/**
	 * The three SubmitUserInfo methods differ only in the UserInfoType constant and their log
	 * text; each logs jsonInfo and submits the object returned by getUserInfo.
	 */
	public void SubmitUserInfoOnCreatRole(String jsonInfo) {
	    Log.d(TAG, "SubmitUserInfoOnCreatRole:" + jsonInfo);
		SDKBase.getInstance(MainActivity.getInstance()).submitUserInfo(SDKBase.UserInfoType.CREATE_ROLE, getUserInfo(jsonInfo), new CompleteCallBack() {
			@Override
			public void onComplete() {
				Log.d(TAG, "SubmitUserInfo at CreatRole");
			}
		});
	}

	public void SubmitUserInfoOnLoginGame(String jsonInfo) {
	    Log.d(TAG, "SubmitUserInfoOnLoginGame:" + jsonInfo);
		SDKBase.getInstance(MainActivity.getInstance()).submitUserInfo(SDKBase.UserInfoType.LOGIN, getUserInfo(jsonInfo), new CompleteCallBack() {
			@Override
			public void onComplete() {
				Log.d(TAG, "SubmitUserInfo at LoginGame");
			}
		});
	}
	
	public void SubmitUserInfoOnRoleLvChange(String jsonInfo) {
	    Log.d(TAG, "SubmitUserInfoOnRoleLvChange:" + jsonInfo);
		SDKBase.getInstance(MainActivity.getInstance()).submitUserInfo(SDKBase.UserInfoType.ROLE_LEVEL_CHANGE, getUserInfo(jsonInfo), new CompleteCallBack() {
			@Override
			public void onComplete() {
				Log.d(TAG, "SubmitUserInfo at RoleLvChange");
			}
		});
	}
	
	private UserInfo getUserInfo(String jsonInfo)
	{
		UserInfo gameUser = new UserInfo();

		gameUser.setRoleId("R0010");
		gameUser.setRoleName("Yameta");
		gameUser.setLv("99");
		gameUser.setZoneId(192825);
		gameUser.setZoneName("游戏一区-逍遥谷");
		gameUser.setPartyName("逍遥帮会");
		gameUser.setBalance("100");
		gameUser.setVip("1");
		gameUser.setRoleCreateTime("1000000000000");

		return gameUser;
	}

	/**
	 * MainActivity routes the back key here, and the SDK's return value decides whether the key
	 * counts as handled. Which callback runs depends on the SDK: if the game must show its own
	 * exit view, a confirmation dialog appears; if the channel shows one, the activity is finished
	 * and the process killed.
	 */
	public boolean onKeyDown() {
		return SDKBase.getInstance(MainActivity.getInstance()).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), new ExitCallBack() {
			@SuppressLint("NewApi")
			@Override
			public void onGameHasExitView() {
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getInstance())
						.create();
				alertDialog.setMessage("是否确定退出游戏?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "BUTTON_POSITIVE onClick exit");

								// The home screen is brought forward first, and the process ends
								// only once the SDK's release step reports completion.
								Intent home = new Intent(Intent.ACTION_MAIN);
								home.addCategory(Intent.CATEGORY_HOME);
								home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								MainActivity.getInstance().startActivity(home);
								SDKBase.getInstance(MainActivity.getInstance()).onRelease(new CompleteCallBack() {

									@Override
									public void onComplete() {
									    System.exit(0);
										android.os.Process.killProcess(android.os.Process.myPid());

									}
								});

							}
						});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "BUTTON_NEGATIVE onClick cancel");

								// Cancelling only closes the dialog, and the game keeps running.
								dialog.dismiss();
							}
						});

				alertDialog.show();
			}

			@Override
			public void onChannelHasExitView() {
				MainActivity.getInstance().finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	private void onesdkLogout() {
		SDKBase.getInstance(MainActivity.getInstance()).doLogout();
	}
	
	/**
	 * Each lifecycle method from here on passes the event to SDKBase with a completion callback;
	 * of these, only onDestroy does anything on completion.
	 */
	public void onStart() {
		SDKBase.getInstance(MainActivity.getInstance()).onStart(new CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
	}

	public void onPause() {
		SDKBase.getInstance(MainActivity.getInstance()).onPause(new CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
	}

	public void onResume() {
		SDKBase.getInstance(MainActivity.getInstance()).onResume(new CompleteCallBack() {
            @Override
            public void onComplete() {
            }
        });
	}

	public void onSaveInstanceState(Bundle outState) {
		SDKBase.getInstance(MainActivity.getInstance()).onSaveInstanceState(outState, new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		SDKBase.getInstance(MainActivity.getInstance()).onRestoreInstanceState(savedInstanceState, new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	public void onConfigurationChanged(Configuration newConfig) {
		SDKBase.getInstance(MainActivity.getInstance()).onConfigurationChanged(newConfig, new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	public void onRestart() {
		SDKBase.getInstance(MainActivity.getInstance()).onRestart(new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	public void onStop() {
		SDKBase.getInstance(MainActivity.getInstance()).onStop(new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	public void onDestroy() {
		SDKBase.getInstance(MainActivity.getInstance()).onDestroy(new CompleteCallBack() {
            @Override
            public void onComplete() {
                // The whole process ends here, not just the activity, once the SDK finishes its
                // destroy handling.
                System.exit(0);
            }
        });
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKBase.getInstance(MainActivity.getInstance()).onActivityResult(requestCode, resultCode, data, new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	public void onNewIntent(Intent intent) {
		SDKBase.getInstance(MainActivity.getInstance()).onNewIntent(intent, new CompleteCallBack() {
            @Override
            public void onComplete() {}
        });
	}

	/**
	 * Returns "channel.uuid.2", for example "abc." followed by the UUID from getMacAddress and
	 * ".2" for a channel named "abc"; the last segment is always the fixed "2".
	 */
	public String GetPlatformInfo() {
		String info = SDKBase.getInstance(MainActivity.getInstance()).getChannelName();
		String macAddr = getMacAddress();
		String clientPlatform = "2";

		return info + "." + macAddr + "." + clientPlatform;
	}

	/**
	 * Returns a UUID string built from hashes of the device id, the SIM serial and ANDROID_ID, not
	 * a hardware MAC address.
	 */
	public String getMacAddress() {
		TelephonyManager tm = (TelephonyManager) MainActivity.getInstance().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// The "" + prefix turns a null result into the text "null", so hashCode is never called on
		// null.
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(MainActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

		// The high 64 bits are the ANDROID_ID hash widened to long. The low 64 bits put the device
		// id hash in the upper half and the SIM serial hash in the lower half. The 0xffffffffL
		// mask stops a negative serial hash from spreading sign bits into the upper half; a hash
		// of -1 becomes 0x00000000ffffffff.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}

	/**
	 * Runs cmd as a process and returns the first output line that contains filter. If the output
	 * ends without a match, the result is null. If exec or reading throws, the empty string is
	 * returned.
	 */
	public String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			// Lines before the match are logged under the tag "test", and reading stops at the
			// first match.
			while((line = br.readLine()) != null && line.contains(filter) == false) {
				Log.i("test", "line: " + line);
			}

			result = line;

			Log.i("test", "result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also closes the process's streams.
			if (proc != null) proc.destroy();
		}

		return result;
	}

	/**
	 * Copies the Properties entries into a HashMap through a raw, unchecked cast, so the entries
	 * are not checked to be strings here; a null jsonObj makes the HashMap constructor throw a
	 * NullPointerException.
	 */
	public void OneSDKEventAnalytics(String event_id, Properties jsonObj) {
		Log.d(TAG, "OneSDKEventAnalytics:" + event_id);

		@SuppressWarnings("unchecked")
		HashMap<String, String> map = new HashMap<String, String>((Map<? extends String, ? extends String>) (Map) jsonObj);

		OneSDKAnalyticsAPI.getInstance(MainActivity.getInstance()).logEvent(MainActivity.getInstance(), event_id, map);
	}

}
