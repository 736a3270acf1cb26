/*
 * Checks that starting MainActivity brings up the channel. It asserts that the application is the
 * SDK's multidex application, that the multidex install was logged, that the core facade holds the
 * expected app id and key, and that the Baidu SDK last saw onResume. Pausing and then stopping the
 * activity must reach both BDGameSDK and the ad page that SDKBase keeps in its private
 * mActivityAdPage field.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.BDGameSDK;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKMultidexApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class StartTest extends AppTest {

    @Test
    public void startInitsTheChannelAndForwardsTheLifecycle() throws Exception {
        ActivityController<MainActivity> controller = start();

        assertTrue(app instanceof SDKMultidexApplication);
        assertTrue(logged("multidex installed"));
        assertEquals(1001, SDKCoreFacade.getInstance().getAppId());
        assertEquals("ak6291b738bf52050893ccd5ed6925bc7", SDKCoreFacade.getInstance().getAppKey());
        assertEquals("onResume", BDGameSDK.getLastLifecycleCall());

        // The ad page is private, so it is read by reflection on the runtime class, and the field
        // is read again after each lifecycle step.
        Field adPage = SDKBase.getInstance(null).getClass().getDeclaredField("mActivityAdPage");
        adPage.setAccessible(true);
        controller.pause();
        assertEquals("onPause", BDGameSDK.getLastLifecycleCall());
        assertEquals("onPause", ((ActivityAdPage) adPage.get(SDKBase.getInstance(null))).getLastCall());
        // BDGameSDK records only onResume and onPause, so after stop only the ad page is checked.
        controller.stop();
        assertEquals("onStop", ((ActivityAdPage) adPage.get(SDKBase.getInstance(null))).getLastCall());
    }
}
