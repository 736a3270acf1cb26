/*
 * Posts a ShareParams request to WeChat Moments through ShareSDK and passes the outcome on to an
 * OneSDKShareAPI callback. init has to come before share: it initialises ShareSDK and creates the
 * Handler on the main looper, and the platform listener in share posts every result to that
 * Handler. share stores the listener, builds the platform parameters for the request's type,
 * attaches the listener to the Moments platform and starts the share. The Handler reads the
 * listener field when a message arrives, so the callback goes to whichever listener the last share
 * call stored.
 */
package com.brimemex.onesdk.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * <pre>
 *     desc   : 微信朋友圈分享
 * </pre>
 */
public class WeiChatMomentShare implements IOneSDKShare {

    /**
     * Private what values for the three outcomes. They only need to differ from each other.
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_FAILED = 2;
    private static final int SHARE_CANCELLED = 3;
    private Context mContext;
    private OneSDKShareAPI.IShareCallback mShareListener;
    private Handler mHandler;
    public WeiChatMomentShare(){
        Log.d("test","WeiChatFriendShare");
    }
    @Override
    public void init(Context context) {
        Log.d("test","WeiChatFriendShare init");
        ShareSDK.initSDK(context);
        this.mContext = context;
        // Created once per instance. Because ShareImplLoader caches the instance, this Handler
        // serves every later Moments share.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHARE_SUCCESS:
                        if (mShareListener != null) {
                            // Success passes empty strings for platform and type.
                            mShareListener.onShareSucceed("", "");
                        }
                        break;
                    case SHARE_FAILED:
                        if (mShareListener != null) {
                            mShareListener.onSharefailed(msg.obj.toString());
                        }
                        break;
                    case SHARE_CANCELLED:
                        if (mShareListener != null) {
                            mShareListener.onShareCancelled();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void share(ShareParams shareParams, OneSDKShareAPI.IShareCallback listener) {
        this.mShareListener = listener;
        Platform.ShareParams sp = null;
        // A share type outside 1 to 3 leaves sp null. The listener is attached, but no share
        // starts and no callback runs.
        switch (shareParams.getShareType()) {
            case ShareParams.SHARE_WAY_TEXT:
                sp = getTextShareParams(shareParams);
                break;
            case ShareParams.SHARE_WAY_PIC:
                sp = getImageShareParams(shareParams);
                break;
            case ShareParams.SHARE_WAY_WEBPAGE:
                sp = getWebpageShareParams(shareParams);
                break;
        }
        // Fetched again on each share, with its listener reset, so each share reports through this
        // instance's Handler.
        final Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Message msg = new Message();
                msg.what = SHARE_SUCCESS;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = new Message();
                msg.what = SHARE_FAILED;
                // The throwable's message, or its class name when it has none, becomes the text passed
                // to onSharefailed.
                msg.obj = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
                mHandler.sendMessage(msg);

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = new Message();
                msg.what = SHARE_CANCELLED;
                mHandler.sendMessage(msg);
            }
        });
        // Only a matched share type starts the share.
        if (sp != null) {
            wechatMoments.share(sp);
        }
    }
    private Platform.ShareParams getTextShareParams(ShareParams mShareParams) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(mShareParams.getContent());
        sp.setShareType(Platform.SHARE_TEXT);
        return sp;
    }

    /**
     * Image shares pass only the image path. The content string is dropped for Moments.
     */
    private Platform.ShareParams getImageShareParams(ShareParams mShareParams) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(mShareParams.getImagePath());
        sp.setShareType(Platform.SHARE_IMAGE);
        return sp;
    }

    /**
     * Web page shares pass the image path, the content as text and the link. setShareType selects
     * the web page form.
     */
    private Platform.ShareParams getWebpageShareParams(ShareParams mShareParams) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(mShareParams.getImagePath());
        sp.setText(mShareParams.getContent());
        sp.setUrl(mShareParams.getUrlLink());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        return sp;
    }
}
