/*
 * Base for the app's Robolectric tests: before each test it waits for queued AsyncTasks, clears
 * the static state of the listed singleton classes and the recorder lists, and starts a new
 * StandInServer on the port of the manifest's ONESDK_SERVER. Subclasses call start to launch
 * MainActivity, waitFor to poll a condition while pumping the main looper, and logged or logCount
 * to check ShadowLog output. The server field is static so the next reset can stop the old server
 * before binding the same port.
 */
package com.engine.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Every test runs in one Robolectric sandbox (so the LAME library loads once); the app's
 * singletons and the stand-ins are reset before each, and a fresh stand-in server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Classes whose non-final static fields are reset by reflection before each test; one left off
     * this list keeps its state from the previous test.
     */
    private static final String[] SINGLETONS = {"com.engine.sdk.OneSDK", "com.engine.sdk.VoiceSDK",
            "com.tortatix.sdk.core.open.SDKBase", "com.tortatix.sdk.core.open.SDKCoreFacade",
            "com.tortatix.sdk.core.net.NetworkInfo", "com.tortatix.sdk.core.net.NetRequester",
            "com.tortatix.sdk.core.log.manager.LogController", "com.tortatix.sdk.core.log.support.LogDeviceInfo",
            "com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI", "com.brimemex.onesdk.push.PushImplLoader",
            "com.brimemex.onesdk.push.OneSDKPushAPI", "com.brimemex.onesdk.share.ShareImplLoader",
            "com.brimemex.onesdk.share.OneSDKShareAPI", "com.tortatix.dfga.sdk.DfgaPlatform",
            "com.tortatix.dfga.sdk.manager.SdkManager", "com.tortatix.dfga.sdk.db.EventDao",
            "com.tortatix.push.PushAgent", "com.iflytek.cloud.SpeechRecognizer", "com.baidu.gamesdk.BDGameSDK"};
    /**
     * Static so it outlives a test and the next reset can stop it before binding the same port
     * again.
     */
    protected static StandInServer server;
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        // the previous test's queued tasks would otherwise set the singletons again with its context
        drain();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    // boolean fields go back to false and every other static field to null.
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        UnityPlayer.MESSAGES.clear();
        StatService.EVENTS.clear();
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        if (server != null) {
            server.stop();
        }
        Bundle settings = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The server takes ONESDK_SERVER's port and the app key, so it checks the SDK's signed
        // requests against the same key the app uses.
        server = new StandInServer(Uri.parse(settings.getString("ONESDK_SERVER")).getPort(), settings.getString("ONESDK_APPKEY"));
    }

    /** Starts MainActivity as an installed app starts, with the manifest's permissions granted. */
    protected ActivityController<MainActivity> start() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup returns before the asynchronous init completes; the initSucceed log line marks it
        // done.
        waitFor(() -> logged("initSucceed"));
        return controller;
    }

    /** Waits until the AsyncTasks started so far have run (they run one at a time). */
    protected static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in submission order, so the latch counts down only after
        // every earlier task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds, after which the assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling the main looper delivers posted callbacks such as onPostExecute; the short
            // sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static boolean logged(String text) {
        return logCount(text) > 0;
    }

    protected static long logCount(String text) {
        // Counts ShadowLog entries of any tag or level whose message contains the text anywhere.
        return ShadowLog.getLogs().stream().filter(item -> item.msg != null && item.msg.contains(text)).count();
    }
}
