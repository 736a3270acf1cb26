/*
 * Checks how OneSDK hands payment, user info, the back key, the toolbar and platform queries to
 * the BDGameSDK channel, reading the outcome from BDGameSDK's recorders (getLastOrder,
 * setPayResultForTest, isFloatViewShown) and from Robolectric's toast, log and process shadows.
 * takeSdk runs after AppTest's reset, since JUnit runs a superclass's @Before methods first, so it
 * always gets a fresh OneSDK instance.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.ResultCode;
import com.baidu.platformsdk.PayOrderInfo;
import com.tortatix.sdk.core.open.SDKCoreFacade;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ChannelBridgeTest extends AppTest {
    private OneSDK sdk;

    @Before
    public void takeSdk() {
        sdk = OneSDK.getInstance();
    }

    private void pay(int price) {
        // Only the price changes between calls; the tests check how it affects the order's total
        // and ratio.
        sdk.Pay("G-1", price, "Gems", "gem.1", 1, 10, "元", "desc", "{}");
    }

    @Test
    public void payGoesToTheChannelWithTheOrderAndShowsItsOutcome() throws Exception {
        start();
        sdk.Login();
        waitFor(() -> sdk.GetUserIdentity() != null);
        pay(600);

        // With no result set the channel cancels; the toast joins the outcome, the order id and
        // the channel's message with no separator.
        assertEquals("pay cancelled:G-1cancelled", ShadowToast.getTextOfLatestToast());
        PayOrderInfo order = BDGameSDK.getLastOrder();
        assertEquals(600, order.getTotalPriceCent());
        assertEquals(1, order.getRatio());
        assertEquals("Gems", order.getProductName());
        // cpUid is the channel's uid from login, 10001, not the server's user id u10001.
        assertEquals("10001", order.getCpUid());
        // The cooperator serial is a new 32-character lowercase hex id.
        assertTrue(order.getCooperatorOrderSerial().matches("[0-9a-f]{32}"));
    }

    @Test
    public void eachPayResultShowsItsToastAndAZeroPriceLetsTheRateDecide() throws Exception {
        start();
        pay(0);
        // Without a login the channel still receives the order and answers that the user isn't
        // logged in.
        assertEquals("pay failed:G-1not logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BDGameSDK.getLastOrder().getTotalPriceCent());
        // Price 0 leaves the total at 0 cents and sets the ratio to 10, so the channel's rate
        // decides the amount.
        assertEquals(10, BDGameSDK.getLastOrder().getRatio());

        BDGameSDK.setPayResultForTest(ResultCode.PAY_SUCCESS, "paid");
        pay(600);
        assertEquals("pay succeed:G-1paid", ShadowToast.getTextOfLatestToast());
        BDGameSDK.setPayResultForTest(ResultCode.PAY_SUBMIT_ORDER, "submitted");
        pay(600);
        assertEquals("pay ordered:G-1submitted", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // An unknown result code shows no toast, so the count doesn't change.
        BDGameSDK.setPayResultForTest(99, "unknown");
        pay(600);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void userInfoReachesTheSdkWithItsTypeAndCompletes() throws Exception {
        start();
        // Debug mode makes LogUtil also write to logcat, which is where ShadowLog sees the lines.
        SDKCoreFacade.getInstance().setDebug(true);
        sdk.SubmitUserInfoOnCreatRole("{}");
        sdk.SubmitUserInfoOnLoginGame("{}");
        sdk.SubmitUserInfoOnRoleLvChange("{}");

        // Each submit must log both the submitUserInfo line with its type and the SubmitUserInfo
        // line naming the stage.
        assertTrue(logged("submitUserInfo CREATE_ROLE role=R0010"));
        assertTrue(logged("SubmitUserInfo at CreatRole"));
        assertTrue(logged("submitUserInfo LOGIN"));
        assertTrue(logged("SubmitUserInfo at LoginGame"));
        assertTrue(logged("submitUserInfo ROLE_LEVEL_CHANGE"));
        assertTrue(logged("SubmitUserInfo at RoleLvChange"));
    }

    @Test
    public void backExitsThroughTheChannelAndOtherKeysAreNotTaken() throws Exception {
        MainActivity activity = start().get();
        // The menu key isn't consumed and leaves the activity running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());

        // Back is consumed; the exit completes asynchronously, finishing the activity and killing
        // the process.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(activity::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void toolbarAndPlatformInfo() throws Exception {
        start();
        sdk.ToolBarShow();
        assertTrue(BDGameSDK.isFloatViewShown());

        assertEquals(5, sdk.GetChannelId());
        // Platform info is a prefix, the 36-character UUID that getMacAddress returns, and 2,
        // separated by dots.
        assertTrue(sdk.GetPlatformInfo().matches("duoku\\.[0-9a-f-]{36}\\.2"));
        assertEquals("duoku." + sdk.getMacAddress() + ".2", sdk.GetPlatformInfo());
        // callCmd returns the first output line containing the filter, null when no line does, and
        // "" when the command can't run.
        assertEquals("one two", sdk.callCmd("echo one two", "two"));
        assertNull(sdk.callCmd("echo one two", "three"));
        assertEquals("", sdk.callCmd("no-such-command-here", "x"));
    }
}
