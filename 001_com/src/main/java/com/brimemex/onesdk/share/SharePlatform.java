package com.brimemex.onesdk.share;

import com.tortatix.sdk.core.Proguard;

/**
 * <pre>
 *     desc   : 目前支持的分享平台
 * </pre>
 */
public enum SharePlatform implements Proguard {
    /**
     * Each value maps to one implementation class in ShareImplLoader.
     */
    SinaWeibo,// 新浪微博
    WechatFriend,// 微信朋友
    WechatMoment// 朋友圈
}
