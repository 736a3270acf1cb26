/*
 * Drives OneSDK login and logout through the BDGameSDK channel and the StandInServer: the channel
 * login's uid and token go to the server, and the user id in its reply becomes GetUserIdentity.
 * Session expiry, account switch and logout must clear the user and notify Unity, while channel
 * refusals, server error codes, a bad signature and network failures must leave nobody logged in.
 * login polls because the server round trip completes off the main thread.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.ResultCode;
import com.tencent.stat.StatService;
import com.tortatix.sdk.core.open.SDKBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class LoginLogoutTest extends AppTest {
    private OneSDK sdk;

    @Before
    public void takeSdk() {
        sdk = OneSDK.getInstance();
    }

    private void login() throws Exception {
        sdk.Login();
        // The identity is set only once the server replies.
        waitFor(() -> sdk.GetUserIdentity() != null);
    }

    @Test
    public void loginPassesTheChannelLoginToTheServerAndKeepsItsUser() throws Exception {
        start();
        login();

        assertEquals("u10001", sdk.GetUserIdentity());
        assertNotNull(sdk.GetAccountToken());
        // server.logins records each request's parameters; the channel uid 10001 is sent and comes
        // back as the user u10001.
        assertEquals("10001", server.logins.get(0).get("uid"));
        assertEquals(BDGameSDK.getLoginAccessToken(), server.logins.get(0).get("token"));
        assertEquals("2", server.logins.get(0).get("schemeVersion"));
        assertEquals("5", server.logins.get(0).get("channelId"));

        // Login while already logged in must not show the login view again: still one LOGINVIEW
        // event.
        sdk.Login();
        assertEquals(1, StatService.EVENTS.stream().filter(e -> e.startsWith("EVENT_SDK_LOGINVIEW")).count());
    }

    @Test
    public void sessionEndAccountSwitchAndLogoutClearTheUser() throws Exception {
        start();
        login();
        // Only the SESSION_INVALID code ends the session; any other code leaves the user in place.
        BDGameSDK.fireSessionInvalid(ResultCode.INIT_SUCCESS, "other code");
        assertEquals("u10001", sdk.GetUserIdentity());
        BDGameSDK.fireSessionInvalid(ResultCode.SESSION_INVALID, "expired");
        assertNull(sdk.GetUserIdentity());
        assertNull(sdk.GetAccountToken());
        assertEquals("帐号退出成功", ShadowToast.getTextOfLatestToast());

        login();
        BDGameSDK.switchAccount("20002");
        // Switching the channel account logs out at once; the next login yields the new user
        // u20002.
        assertNull(sdk.GetUserIdentity());
        login();
        assertEquals("u20002", sdk.GetUserIdentity());
        SDKBase.getInstance(null).doLogout();
        assertNull(sdk.GetUserIdentity());
        assertNull(BDGameSDK.getLoginUid());
        // Three logout callbacks: from the session expiry, the account switch and doLogout.
        assertEquals(3, UnityPlayer.MESSAGES.stream().filter("Client.CallBack_Logout()"::equals).count());
    }

    @Test
    public void aLoginThatReturnsAnotherUserFirstReportsTheOldOnesLogout() throws Exception {
        start();
        sdk.Login();
        sdk.Login();
        // Two logins of the same channel user both succeed, and no logout is reported between
        // them.
        waitFor(() -> logCount("login succeed!") == 2);
        assertFalse(UnityPlayer.MESSAGES.contains("Client.CallBack_LogoutSucceeded()"));

        SDKBase.getInstance(null).doLogout();
        sdk.Login();
        // A login as another channel account must first report the previous user's logout.
        BDGameSDK.setAccount("20002");
        sdk.Login();
        waitFor(() -> UnityPlayer.MESSAGES.contains("Client.CallBack_LogoutSucceeded()"));
    }

    @Test
    public void refusalsFromTheChannelOrTheServerLeaveNobodyLoggedIn() throws Exception {
        start();
        BDGameSDK.setNextLoginResult(ResultCode.LOGIN_CANCEL, "closed");
        sdk.Login();
        // Channel cancel and fail results are logged synchronously, so no wait is needed.
        assertTrue(logged("login cancelled"));
        BDGameSDK.setNextLoginResult(ResultCode.LOGIN_FAIL, "denied");
        sdk.Login();
        assertTrue(logged("login failed:denied"));

        // A non-zero server code is logged as login failed with that code and the server's
        // message.
        server.loginCode = 1003;
        sdk.Login();
        waitFor(() -> logged("login failed:1003:login refused"));
        server.stop();
        // server.port is read from the stopped server before the field is replaced; the same port
        // with a different key makes the server reject the signature with 1001.
        server = new StandInServer(server.port, "another key");
        sdk.Login();
        waitFor(() -> logged("login failed:1001:bad sign"));
        assertNull(sdk.GetUserIdentity());
    }

    @Test
    public void networkFailuresEndInLoginFailedAndRequestErrorsAreReported() throws Exception {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the login stops before any request, with a toast and a log line.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sdk.Login();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接不可用"));
        assertTrue(logged("login failed:网络连接不可用"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Network back but no server: the request fails with NoConnectionError, which is both
        // logged and uploaded as a net failure.
        server.stop();
        sdk.Login();
        waitFor(() -> logged("net fail upload"));
        waitFor(() -> logged("login failed:com.android.volley.NoConnectionError"));
        assertNull(sdk.GetUserIdentity());
    }
}
