/*
 * Tests that the OneSDK share and push APIs report each outcome to their listeners, and do so on
 * the main looper. Both listeners pass every callback to hear, which adds it to heard with an "off
 * main: " prefix when it runs on another thread, so each exact-text assertion also checks the
 * thread. share() notes the size of heard, starts a share, waits until heard grows and returns the
 * newest entry. Every test except the last calls start() first; the last uses the bare application
 * and expects open to fail with code -2.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brimemex.onesdk.push.IPushCallBack;
import com.brimemex.onesdk.push.OneSDKPushAPI;
import com.brimemex.onesdk.share.OneSDKShareAPI;
import com.brimemex.onesdk.share.ShareParams;
import com.brimemex.onesdk.share.SharePlatform;
import com.tortatix.push.PushAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareAndPushTest extends AppTest {
    /**
     * Every listener callback in order of arrival, as text naming the callback and its arguments.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The shareTo and shareType arguments are joined with "|", so the "succeed |" the tests expect
     * means both arrived as empty strings (null would print "null|null").
     */
    private final OneSDKShareAPI.IShareCallback shareListener = new OneSDKShareAPI.IShareCallback() {
        public void onShareSucceed(String shareTo, String shareType) {
            hear("succeed " + shareTo + "|" + shareType);
        }

        public void onShareCancelled() {
            hear("cancelled");
        }

        public void onSharefailed(String msg) {
            hear("failed " + msg);
        }
    };

    private final IPushCallBack pushListener = new IPushCallBack() {
        public void openSucceed(String msg) {
            hear("open " + msg);
        }

        public void openFail(int code, String msg) {
            hear("openFail " + code + " " + msg);
        }
    };

    /**
     * A callback that runs off the main looper gets a different text, so no assertion on heard can
     * pass unless the API switched back to the main thread.
     */
    private void hear(String what) {
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? what : "off main: " + what);
    }

    /** Shares and waits for the answer. */
    private String share(OneSDKShareAPI api, ShareParams.Builder builder) throws Exception {
        // Taking the size before the call means only an entry added by this share ends the wait,
        // whatever earlier shares left in heard.
        int before = heard.size();
        api.share(builder.build());
        waitFor(() -> heard.size() > before);
        return heard.get(heard.size() - 1);
    }

    @Test
    public void linkSharedToWechatMomentSucceedsOnTheMainThread() throws Exception {
        Activity activity = start().get();
        File icon = File.createTempFile("icon", ".png");
        OneSDKShareAPI api = OneSDKShareAPI.getInstance(activity);
        api.setShareListener(shareListener);
        // createTempFile has already created the icon file, so the stub Platform's check for a
        // webpage image finds it.
        ShareParams.Builder link = new ShareParams.Builder(SharePlatform.WechatMoment, "Join", null)
                .shareLinkBuilder("https://example.com/invite", "Come play", icon.getPath());
        // The second share must succeed as well, and the next line requires exactly one log line
        // under tag "test" ending in " init", so two shares set the share SDK up only once.
        assertEquals("succeed |", share(api, link));
        assertEquals("succeed |", share(api, link));
        assertEquals(1, ShadowLog.getLogsForTag("test").stream().filter(l -> l.msg.endsWith(" init")).count());
    }

    @Test
    public void sharesReportFailureCancelAndNothing() throws Exception {
        Activity activity = start().get();
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{1});
        OneSDKShareAPI api = OneSDKShareAPI.getInstance(activity);
        api.setShareListener(shareListener);

        // A share with no content builder adds nothing to heard, as the full list at the end
        // shows, so its answer is not awaited.
        api.share(new ShareParams.Builder(SharePlatform.WechatFriend, "t", null).build());
        assertEquals("succeed |", share(api, new ShareParams.Builder(SharePlatform.WechatFriend, "t", null)
                .shareImageBuilder("look", picture.getPath())));
        assertEquals("failed image not found: /no/such.png", share(api, new ShareParams.Builder(SharePlatform.SinaWeibo, "t", null)
                .shareImageBuilder("look", "/no/such.png")));
        assertEquals("succeed |", share(api, new ShareParams.Builder(SharePlatform.SinaWeibo, "t", null)
                .shareTextBuilder("hello")));
        // One shot: only the next share through the stub ends in onCancel.
        ShareSDK.cancelNextShare();
        assertEquals("cancelled", share(api, new ShareParams.Builder(SharePlatform.WechatFriend, "t", null)
                .shareTextBuilder("hello")));
        // A share with no platform fails with the fixed message in the final list; share() is not
        // used here, so the main looper is idled to deliver it.
        api.share(new ShareParams.Builder(null, "t", null).shareTextBuilder("hello").build());
        shadowOf(Looper.getMainLooper()).idle();
        // An error without a message text still reaches the listener, on each platform.
        Field listener = Platform.class.getDeclaredField("listener");
        listener.setAccessible(true);
        SharePlatform[] platforms = {SharePlatform.SinaWeibo, SharePlatform.WechatFriend, SharePlatform.WechatMoment};
        String[] names = {SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME};
        for (int i = 0; i < names.length; i++) {
            // Sharing first makes the API set its listener on that platform; getPlatform then
            // returns the same cached instance, so the reflected listener is the API's.
            api.share(new ShareParams.Builder(platforms[i], "t", null).build());
            Platform platform = ShareSDK.getPlatform(names[i]);
            ((PlatformActionListener) listener.get(platform)).onError(platform, Platform.ACTION_SHARE, new IllegalStateException());
        }
        // Delivers whatever the three onError calls posted to the main looper before heard is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The last three entries show that an error with no message is reported as the exception's
        // class name.
        assertEquals(Arrays.asList("succeed |", "failed image not found: /no/such.png", "succeed |", "cancelled",
                "failed 初始化失败", "failed java.lang.IllegalStateException", "failed java.lang.IllegalStateException",
                "failed java.lang.IllegalStateException"), heard);
    }

    @Test
    public void pushOpensAfterInitAndGivesTheAgentsDeviceId() throws Exception {
        Activity activity = start().get();
        OneSDKPushAPI push = OneSDKPushAPI.getInstance(activity);
        push.setListener(pushListener);
        push.openPush();
        // No wait is needed: openPush has already called the listener by the time it returns.
        assertEquals(Arrays.asList("open openSuccess"), heard);
        String id = push.getUniqueId(activity);
        // The unique id is the push agent's device id, unchanged.
        assertEquals(PushAgent.getInstance(activity).getDeviceId(), id);
    }

    @Test
    public void pushOpenFailsWithoutTheAppIdAndKey() {
        // start() is not called here, so the push API is given the application instead of a
        // started activity.
        OneSDKPushAPI push = OneSDKPushAPI.getInstance(app);
        push.setListener(pushListener);
        push.openPush();
        assertEquals(Arrays.asList("openFail -2 openFail"), heard);
    }
}
