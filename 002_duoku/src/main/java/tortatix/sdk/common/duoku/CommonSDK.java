/*
 * Adapts the BDGameSDK channel SDK to the SDKBase contract. The base class calls initImpl,
 * doLoginImpl, doPayImpl and doLogoutImpl, and each forwards to BDGameSDK, then reports the
 * outcome through base callbacks such as initSucceed, loginSucceed, paySucceed and logoutSucceed.
 * Init must run first, because it reads appId, appKey and orientation from getInitConfig and
 * registers the session and account-switch listeners. Login has two stages: the channel login
 * yields a uid and token, these go to SDKCoreFacade.loginCommonSDK, and only that second result
 * reaches loginSucceed. The ad page created during init is shared with the lifecycle methods,
 * which null-check it so they skip it until init has run.
 */
package tortatix.sdk.common.duoku;

import android.util.Log;
import android.view.KeyEvent;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.gamesdk.ResultCode;
import com.baidu.platformsdk.PayOrderInfo;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.HashMap;

import tortatix.sdk.common.duoku.params.CommonLoginParams;

public class CommonSDK extends SDKBase {
    private static final String TAG = CommonSDK.class.getName();
    /**
     * Returned by getChannelId so the core can tell this channel apart from others.
     */
    private static final int CHANNEL_ID = 5;
    private static final String CHANNEL_NAME = "duoku";
    private static final String VERSION = "3.0.10";
    /**
     * Used both as the login state value in oneSDKLogin and as the result of
     * getLoginSchemeVersion, so both always report the same scheme.
     */
    private static final String LOGIN_SCHEME_VERSION = "2";

    /**
     * Stays null until initDuokuSdk runs; onDestroy, onResume, onStop and onPause check for null
     * before forwarding lifecycle calls to it.
     */
    private ActivityAdPage mActivityAdPage;
    private ActivityAnalytics mActivityAnalytics;
    /**
     * Only ORIENTATION_LANDSCAPE is ever compared. Any other configured value, including
     * ORIENTATION_PORTRAIT, 0 or an unexpected number, leads to portrait.
     */
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    protected ConfigReader getConfigReader() {
        return new CommonConfigReader(getActivity());
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }
    
    /**
     * The keys duoku_appId, duoku_appKey and orientation must all be in the init config.
     * HashMap.get returns null for a missing key, and calling getIntValue or getStringValue on
     * that null throws.
     */
    private void initDuokuSdk() {
        HashMap<String, Param> initConfig = getInitConfig();

        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();


        // duoku channel request
        mActivityAnalytics = new ActivityAnalytics(getActivity());


        // init ads page
        mActivityAdPage = new ActivityAdPage(getActivity(), new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
                Log.i(TAG, "ActivityAdPage");
            }
        });

        // This listener is registered before BDGameSDK.init. It reports a logout only for
        // SESSION_INVALID and ignores every other code.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                if (resultCode == ResultCode.SESSION_INVALID) {
                    Log.i(TAG, "BDGameSDK.setSessionInvalidListener " + resultDesc);
                    logoutSucceed();
                }
            }
        });

        mBDGameSDKSetting.setAppID(initConfig.get("duoku_appId").getIntValue());
        mBDGameSDKSetting.setAppKey(initConfig.get("duoku_appKey").getStringValue());

        // The server domain follows the core debug flag, so a debug build talks to the DEBUG
        // domain and every other build to RELEASE.
        if (SDKCoreFacade.getInstance().isDebug()) {
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);// debug环境
        } else {
            // 外网环境
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        }
        // For example, orientation 2 selects LANDSCAPE, while 1 or 0 both fall to PORTRAIT.
        if (initConfig.get("orientation").getIntValue() == ORIENTATION_LANDSCAPE) {// 横屏
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        } else {
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        }

        // The result arrives later through this callback. Only INIT_SUCCESS and INIT_FAIL reach
        // the base class; any other code reports neither initSucceed nor initFailed.
        BDGameSDK.init(getActivity(), mBDGameSDKSetting, new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc,
                    Void extraData) {
                switch (resultCode) {
                    case ResultCode.INIT_SUCCESS:
                        Log.i(TAG, "BDGameSDK.init onResponse "
                                + " ResultCode.INIT_SUCCESS");


                        // The announcement request and the screen-record query both run before
                        // initSucceed is reported. The support flag is only logged and is used
                        // nowhere else.
                        BDGameSDK.getAnnouncementInfo(getActivity());

                        boolean support = BDGameSDK.isSupportScreenRecord(getActivity());
                        Log.i(TAG, "BDGameSDK isSupportScreenRecord:" + support);

                        initSucceed(resultDesc);
                        break;

                    case ResultCode.INIT_FAIL:
                        Log.i(TAG, "BDGameSDK.init onResponse "
                                + "ResultCode.INIT_FAIL");
                        initFailed(resultDesc);
                        break;

                    default:
                        break;
                }
            }
        });
        // A successful account switch from the floating window is reported as logoutSucceed, not
        // as a login, so the game sees its old session end and must log in again. Fail, cancel and
        // other codes are only logged.
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.i(TAG, "BDGameSDK.setSuspendWindowChangeAccountListener onResponse "
                        + "resultCode:" + resultCode
                        + " resultDesc:" + resultDesc
                        + " extraData:" + extraData);
                switch (resultCode) {
                    case ResultCode.LOGIN_SUCCESS:
                        Log.i(TAG, "BDGameSDK.setSuspendWindowChangeAccountListener onResponse "
                                + "ResultCode.LOGIN_SUCCESS");
                        logoutSucceed();
                        break;
                    case ResultCode.LOGIN_FAIL:
                        Log.i(TAG, "BDGameSDK.setSuspendWindowChangeAccountListener onResponse "
                                + "ResultCode.LOGIN_FAIL");
                        break;
                    case ResultCode.LOGIN_CANCEL:
                        Log.i(TAG, "BDGameSDK.setSuspendWindowChangeAccountListener onResponse "
                                + "ResultCode.LOGIN_CANCEL");
                        break;
                    default:
                        Log.i(TAG, "BDGameSDK.setSuspendWindowChangeAccountListener onResponse default");
                        break;
                }

            }
        });
    }

    /**
     * Handles only the channel side of login; a successful result continues into oneSDKLogin
     * before the game is told anything.
     */
    private void duokuLogin() {
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc,
                    Void extraData) {
                switch (resultCode) {
                    case ResultCode.LOGIN_SUCCESS:
                        // loginSucceed is not called here; it waits for the core server login in
                        // oneSDKLogin, so a channel success can still end in loginFailed.
                        oneSDKLogin();
                        break;

                    case ResultCode.LOGIN_CANCEL:

                        Log.i(TAG, "BDGameSDK.login onResponse "
                                + " ResultCode.LOGIN_CANCEL");
                        loginCancelled();
                        break;

                    case ResultCode.LOGIN_FAIL:
                        Log.i(TAG, "BDGameSDK.login onResponse "
                                + " ResultCode.LOGIN_FAIL");
                        loginFailed(resultDesc);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads the uid and access token from BDGameSDK, which hold the session just produced by
     * duokuLogin. The core server then checks them, and its succeed or failed callback is passed
     * straight to loginSucceed or loginFailed.
     */
    private void oneSDKLogin() {
        CommonLoginParams loginParams = new CommonLoginParams();
        loginParams.setBasicParams(BDGameSDK.getLoginUid(), BDGameSDK.getLoginAccessToken());
        loginParams.setLoginStateUrl(LOGIN_SCHEME_VERSION);
        SDKCoreFacade.getInstance().loginCommonSDK(getActivity(), loginParams, new LoginTask.LoginCallBack() {
            @Override
            public void succeed(String msg) {
                Log.i(TAG, "SDKCoreFacade.getInstance().loginCommonSDK succeed");
                loginSucceed(msg);
            }

            @Override
            public void failed(String msg) {
                Log.i(TAG, "SDKCoreFacade.getInstance().loginCommonSDK failed msg=" + msg);
                loginFailed(msg);
            }
        });
    }

    /**
     * Chooses the amount mode from the price. With a price of 600, the order carries total 600 and
     * ratio 1. With a price of 0 or less, it carries total 0 and the exchange rate as ratio; for
     * example, a rate of 10 gives total 0 and ratio 10.
     */
    private void duokuPay(OrderParams orderParams) {

        PayOrderInfo payOrderInfo;
        if (orderParams.getPrice() > 0) {
            payOrderInfo = new PayOrderInfo();
            // The merchant order serial comes from getCommonOrderId in the base class, and the CP
            // user id is the current login uid, so a pay call expects a completed login.
            payOrderInfo.setCooperatorOrderSerial(getCommonOrderId());         //Required 商户订单号
            payOrderInfo.setProductName(orderParams.getProductName());                      //Required 商品名称
            payOrderInfo.setTotalPriceCent(orderParams.getPrice());                        //Required 金额
            payOrderInfo.setRatio(1);
            payOrderInfo.setExtInfo("");                                                  //Required CP交易信息
            payOrderInfo.setCpUid(BDGameSDK.getLoginUid());                         //Required cp用户 Id
        } else {
            // no fixed price: the exchange rate decides the amount
            payOrderInfo = new PayOrderInfo();
            payOrderInfo.setCooperatorOrderSerial(getCommonOrderId());         //Required 商户订单号
            payOrderInfo.setProductName(orderParams.getProductName());                      //Required 商品名称
            payOrderInfo.setTotalPriceCent(0L);                                            //Required 金额
            payOrderInfo.setRatio(orderParams.getExchangeRate());
            payOrderInfo.setExtInfo("");                                                  //Required CP交易信息
            payOrderInfo.setCpUid(BDGameSDK.getLoginUid());                          //Required cp用户 Id
        }

        // PAY_SUBMIT_ORDER is reported as payOrdered, separate from success, cancel and failure.
        // Any other result code is ignored and reports nothing to the base class.
        BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc,
                    PayOrderInfo extraData) {
                switch (resultCode) {
                    case ResultCode.PAY_SUCCESS:
                        Log.i(TAG, "BDGameSDK.pay  onResponse  ResultCode.PAY_SUCCESS");
                        paySucceed(resultDesc);
                        break;

                    case ResultCode.PAY_CANCEL:
                        Log.i(TAG,
                                "BDGameSDK.pay  onResponse  ResultCode.PAY_CANCEL");
                        payCancelled(resultDesc);
                        break;

                    case ResultCode.PAY_FAIL:
                        //充值失败
                        Log.i(TAG, "BDGameSDK.pay  onResponse  ResultCode.PAY_FAIL");
                        // On failure, both the description and the returned order info are logged
                        // before payFailed passes only the description on.
                        Log.i(TAG, "BDGameSDK.pay  resultDesc  :" + resultDesc);
                        Log.i(TAG, "BDGameSDK.pay  extraData  :" + extraData);
                        payFailed(resultDesc);
                        break;

                    case ResultCode.PAY_SUBMIT_ORDER:
                        Log.i(TAG, "BDGameSDK.pay  onResponse  ResultCode.PAY_SUBMIT_ORDER");
                        payOrdered(resultDesc);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initImpl() {
        initDuokuSdk();
    }

    @Override
    protected void doLoginImpl() {
        duokuLogin();
    }

    @Override
    protected void doPayImpl(OrderParams orderParams) {
        duokuPay(orderParams);
    }
    
    @Override
    protected void doLogoutImpl() {

        // logoutSucceed is reported right after the logout call returns, without waiting for any
        // result from BDGameSDK.
        BDGameSDK.logout();
        logoutSucceed();

    }

    @Override
    public void onDestroy(SDKInterface.CompleteCallBack completeCallBack) {
        Log.d(TAG, "onDestroy");
        // The floating view is closed and the ad page destroyed before the completion callback
        // runs, so the caller only continues once channel cleanup is done.
        BDGameSDK.closeFloatView(getActivity());
        if (mActivityAdPage != null) {
            mActivityAdPage.onDestroy();
        }
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    @Override
    protected void showFloatViewImpl() {
        BDGameSDK.showFloatView(getActivity());
    }

    /**
     * Leaves the floating view as it is; only onDestroy closes it.
     */
    @Override
    protected void dismissFloatViewImpl() {
    }

    @Override
    protected String getLoginSchemeVersion() {
        return LOGIN_SCHEME_VERSION;
    }

    /**
     * The ad page resumes first, then BDGameSDK, and only then does the optional completion
     * callback run.
     */
    @Override
    public void onResume(SDKInterface.CompleteCallBack completeCallBack) {
        if (mActivityAdPage != null) {
            mActivityAdPage.onResume();
        }
        //duoku need
        BDGameSDK.onResume(getActivity());

        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    /**
     * Only the ad page is stopped; no stop call goes to BDGameSDK.
     */
    @Override
    public void onStop(SDKInterface.CompleteCallBack completeCallBack) {
        if (mActivityAdPage != null) {
            mActivityAdPage.onStop();
        }

        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack completeCallBack) {
        if (mActivityAdPage != null) {
            mActivityAdPage.onPause();
        }
        // Runs after the ad page pauses, mirroring the order in onResume.
        BDGameSDK.onPause(getActivity());

        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    /**
     * Only the back key is handled: it shows the channel exit dialog on the UI thread and returns
     * true at once, before the player answers. Every other key returns false. exitCallBack must be
     * non-null when the back key arrives, because it is used without a check once the player
     * confirms exit.
     */
    @Override
    public boolean onKeyDown(int actionCode, KeyEvent action, SDKInterface.ExitCallBack exitCallBack) {
        Log.d(TAG, "onKeyDown actionCode = " + actionCode);

        boolean result = false;
        if (actionCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown KEYCODE_BACK");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BDGameSDK.gameExit(getActivity(), new OnGameExitListener() {
                        @Override
                        public void onGameExit() {
                            LogUtil.d(TAG, "onKeyDown logout");

                            // Tells the caller that the channel showed its own exit view, so the
                            // game does not need to show one of its own.
                            exitCallBack.onChannelHasExitView();
                        }
                    });
                }
            });
            result = true;
        }
        return result;
    }

}
