/* Stand-in for ShareSDK's entry point: hands out one Platform per known name once initialised. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static boolean initialised;
    private static boolean cancelNext;

    /**
     * The context is ignored in this stub, while the real ShareSDK uses it to read the app's
     * ShareSDK configuration.
     */
    public static synchronized void initSDK(Context context) {
        initialised = true;
    }

    /** The platform of that name; null before initSDK or for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        if (!initialised) {
            return null;
        }
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** One shot: the user backs out of the next share screen, so that share ends in onCancel. */
    public static synchronized void cancelNextShare() {
        cancelNext = true;
    }

    static synchronized boolean takeCancelNextShare() {
        boolean cancel = cancelNext;
        cancelNext = false;
        return cancel;
    }
}
