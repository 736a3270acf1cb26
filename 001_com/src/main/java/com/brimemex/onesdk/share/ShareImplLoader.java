/*
 * Maps each SharePlatform value to a fixed implementation class name, creates that class by
 * reflection and keeps one instance per platform in static fields. Each new instance is
 * initialised with the context from its first request. Later requests for that platform reuse it,
 * together with that first context.
 */
package com.brimemex.onesdk.share;

import android.content.Context;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;

public enum ShareImplLoader {
    INSTANCE;

    private static IOneSDKShare friendShareImpl = null;
    private static IOneSDKShare momentShareImpl = null;
    private static IOneSDKShare weiboShareImpl = null;

    public static IOneSDKShare getShareImpl(SharePlatform sharePlatform,Context context) {
        IOneSDKShare impl = null;
        if(sharePlatform == SharePlatform.WechatFriend){
            if (friendShareImpl != null) {
                impl = friendShareImpl;
            }else{
                impl = createShareImpl("com.brimemex.onesdk.share.WeiChatFriendShare",context);
                // The result is stored even when null. Because the check above tests for non-null,
                // a failed creation is tried again on the next request.
                friendShareImpl = impl;
            }
        }else if(sharePlatform == SharePlatform.WechatMoment){
            if (momentShareImpl != null) {
                impl = momentShareImpl;
            }else{
                impl = createShareImpl("com.brimemex.onesdk.share.WeiChatMomentShare",context);
                momentShareImpl = impl;
            }
        }else if(sharePlatform == SharePlatform.SinaWeibo){
            if (weiboShareImpl != null) {
                impl = weiboShareImpl;
            }else{
                impl = createShareImpl("com.brimemex.onesdk.share.SinaWeiboShare",context);
                weiboShareImpl = impl;
            }
        }else{
            // A null platform gives null, which OneSDKShareAPI reports through onSharefailed.
            impl = null;
        }
        return impl;
    }

    private static IOneSDKShare createShareImpl(String implClassName, Context context) {
        IOneSDKShare temp = null;
        try {
            Class<?> clazz = Class.forName(implClassName);
            Constructor<?>[] constructor = clazz.getDeclaredConstructors();
            // All declared constructors are made accessible, so the first one in the array is used
            // and called with no arguments.
            AccessibleObject.setAccessible(constructor, true);
            for (final Constructor<?> c : constructor) {
                if (c.isAccessible()) {
                    temp = (IOneSDKShare) c.newInstance();
                    break;
                }
            }
            // init runs on a successfully built instance before the loader caches it. An exception
            // thrown by init also makes the result null.
            if(temp != null){
                temp.init(context);
            }
        } catch (Exception e) {
            temp = null;
            e.printStackTrace();
        }
        return temp;
    }
}
