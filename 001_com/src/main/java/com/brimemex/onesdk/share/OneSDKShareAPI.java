/*
 * Gives one shared entry point for sharing that keeps the first context and a listener. For each
 * share it asks ShareImplLoader for the class that matches the chosen platform, then hands that
 * class the parameters and the listener.
 */
package com.brimemex.onesdk.share;

import android.content.Context;

import com.tortatix.sdk.core.Proguard;

/**
 * <pre>
 *     desc   : 分享api
 *     注意     ：获取实例(OneSDKShareAPI.getInstance(Context))
 *             设置分享得回调接口(setShareListener)
 *             调用 share(ShareParams shareParams) 开始分享
 * </pre>
 */
public class OneSDKShareAPI  implements Proguard {


    private static OneSDKShareAPI INSTANCE = null;
    private Context mContext;
    private IShareCallback mShareListener;


    private OneSDKShareAPI(Context context) {
        this.mContext = context;
    }

    public synchronized static OneSDKShareAPI getInstance(Context context) {
        if (OneSDKShareAPI.INSTANCE == null) {
            OneSDKShareAPI.INSTANCE = new OneSDKShareAPI(context);
        }
        return OneSDKShareAPI.INSTANCE;
    }

    public void setShareListener(IShareCallback listener) {
        this.mShareListener = listener;
    }

    /**
     * 分享调用
     *
     * @param shareParams 分享参数
     */
    public void share(ShareParams shareParams) {
        // A null shareParams throws here. A null platform gives a null implementation and so the
        // failure callback.
        IOneSDKShare share = ShareImplLoader.getShareImpl(shareParams.getShareTo(),mContext);
        if (share != null) {
            share.share(shareParams, mShareListener);
        } else {
            if (mShareListener != null) {
                // The message passed here reports that initialisation failed. It is also sent when
                // the loader could not create the platform class.
                mShareListener.onSharefailed("初始化失败");
            }
        }
    }

    /**
     * Implemented by the caller; the platform classes in this package call it from a Handler on
     * the main looper.
     */
    public interface IShareCallback extends Proguard {
        void onShareSucceed(String shareTo, String shareType);

        void onShareCancelled();

        void onSharefailed(String msg);
    }
}
