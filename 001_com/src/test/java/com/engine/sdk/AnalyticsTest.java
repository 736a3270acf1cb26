/*
 * Checks the analytics path end to end: SDK and game events, logins, logouts and net results must
 * become rows in the events table of dfga_events.db, the client config must land in the
 * dfga_config preferences, and net errors must be uploaded to the log hosts in order. Results are
 * read back directly through row and config rather than through the SDK. The work runs in
 * AsyncTasks, so every check on it first polls with waitFor, and upload runs
 * UploadNetErrorEventTask to completion and returns its result.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brimemex.onesdk.analytics.DfgaAnalytics;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.stat.StatService;
import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.InitInfo;
import com.tortatix.dfga.sdk.constant.ConfigType;
import com.tortatix.dfga.sdk.constant.Constants;
import com.tortatix.dfga.sdk.manager.ConfigManager;
import com.tortatix.dfga.sdk.task.ConfigFetchTask;
import com.tortatix.dfga.sdk.task.UploadNetErrorEventTask;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.util.CryptoUtil;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

public class AnalyticsTest extends AppTest {
    /**
     * Port 1 on loopback has no listener, so a login sent there fails to connect; the tests also
     * pass it as the URL recorded in net events.
     */
    private static final String URL = "http://127.0.0.1:1/login";

    @Test
    public void gameAndSdkEventsBecomeRows() throws Exception {
        start();
        // Init stores its two SDK events as separate rows, and startSDK's task_id and task_version
        // are compared as one space-joined string.
        waitFor(() -> row("EVENT_SDK_INIT", "type") != null && row("EVENT_SDK_INITSUCCEED", "type") != null);
        waitFor(() -> "2 3.2.0".equals(row("startSDK", "task_id,task_version")));
        Properties props = new Properties();
        props.setProperty("lv", "3");
        OneSDK.getInstance().OneSDKEventAnalytics("level_up", props);
        waitFor(() -> row("level_up", "type") != null);
        // row joins the listed columns with spaces, so this checks type 1, task_id 3, app_id 1001,
        // channel 5, task_version 1.0.0 and the properties stored as JSON in hint.
        assertEquals("1 3 1001 5 1.0.0 {\"lv\":\"3\"}", row("level_up", "type,task_id,app_id,channel,task_version,hint"));
        // The token is the MD5 of task_id, app_id, event key, the stored timestamp and
        // Constants.tokenSalt joined without separators: "3" + "1001" + "level_up" + timestamp +
        // salt.
        assertEquals(CryptoUtil.md5("31001level_up" + row("level_up", "timestamp") + Constants.tokenSalt), row("level_up", "token"));
        // Game events must share the session id that startSDK opened.
        assertEquals(row("startSDK", "session_id"), row("level_up", "session_id"));

        OneSDK.getInstance().Login();
        waitFor(() -> row("loginSDK", "hint") != null);
        assertEquals("{\"userid\":\"u10001\"}", row("loginSDK", "hint"));
        // StatService.EVENTS holds the login view and login success events in the order they were
        // sent.
        assertEquals(Arrays.asList("EVENT_SDK_LOGINVIEW{}", "EVENT_SDK_LOGINSUCCEED{}"), StatService.EVENTS);
        // Logout is started through SDKBase, and the logoutSDK row must still carry the user id of
        // the session that ended.
        SDKBase.getInstance(null).doLogout();
        waitFor(() -> "{\"userid\":\"u10001\"}".equals(row("logoutSDK", "hint")));
    }

    @Test
    public void netCorrectBecomesARow() throws Exception {
        start();
        OneSDKAnalyticsAPI.getInstance(app).getOneSDKAnalytics().uploadNetCorrect(URL, "200", 35, Collections.singletonMap("api", "login"));
        waitFor(() -> row("NetCorrect", "type") != null);
        // NetCorrect rows carry type 2 and task_id 2, and the extra map is stored as JSON in hint.
        assertEquals("2 2 {\"api\":\"login\"}", row("NetCorrect", "type,task_id,hint"));
        // netw is compared as parsed JSON so key order doesn't matter; ipl is a JSON array held as
        // a string inside that JSON.
        assertEquals(JsonParser.parseString("{\"url\":\"" + URL + "\",\"rcd\":\"200\",\"ndl\":35,\"ipl\":\"[\\\"127.0.0.1\\\"]\"}"),
                JsonParser.parseString(row("NetCorrect", "netw")));
    }

    @Test
    public void failedRequestIsUploadedToTheSecondHostWhenTheFirstRefuses() throws Exception {
        start();
        // uploadResults gives a host's reply code; a non-zero code (1 here) makes the task try the
        // next host.
        server.uploadResults.put("log1.analytics.example", 1);
        settings().putString("ONESDK_SERVER", "http://127.0.0.1:1"); // nothing answers: the core login fails
        OneSDK.getInstance().Login();
        // Exactly two uploads: log1 refused, log2 accepted, and nothing is sent after that.
        waitFor(() -> server.uploads.size() == 2);
        assertTrue(server.uploads.get(0).startsWith("log1.analytics.example {"));
        assertTrue(server.uploads.get(1).startsWith("log2.analytics.example {"));
        // Each upload record is the host, a space, then the JSON body, whose events array holds
        // the NetError event.
        JsonObject event = JsonParser.parseString(server.uploads.get(1).split(" ", 2)[1]).getAsJsonObject()
                .getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("NetError 2 2", event.get("eventKey").getAsString() + " " + event.get("type").getAsString() + " " + event.get("taskId").getAsString());
        JsonObject netw = JsonParser.parseString(event.get("netw").getAsString()).getAsJsonObject();
        // -1002 is VolleyErrorHelper's code for NoConnectionError, which the request to port 1
        // produces.
        assertEquals(URL + " -1002", netw.get("url").getAsString() + " " + netw.get("nec").getAsString());
    }

    @Test
    public void uploadStopsAtTheFirstAcceptingHostAndTakesOneEvent() throws Exception {
        // With no results set the first host accepts: true after one request.
        assertTrue(upload(new Event()));
        assertEquals(1, server.uploads.size());
        server.uploadResults.put("log1.analytics.example", 1);
        server.uploadResults.put("log2.analytics.example", 2);
        // Both hosts refusing costs two more requests and returns false, which brings the count to
        // 3.
        assertFalse(upload(new Event()));
        // Zero events or two events return false without any request, so the count stays at 3.
        assertFalse(upload());
        assertFalse(upload(new Event(), new Event()));
        assertEquals(3, server.uploads.size());
    }

    @Test
    public void initSavesTheClientConfig() throws Exception {
        start();
        waitFor(() -> config() != null);
        // Init asked for the client config of task 3 and app 1001 and saved the reply's data
        // object under client_config.
        assertEquals("{\"interval\":60}", config());
        assertTrue(server.configRequests.contains("{\"tid\":3,\"aid\":1001,\"type\":\"client\"}"));
    }

    @Test
    public void otherConfigRepliesSaveNothingButFinish() throws Exception {
        // Each reply fails in its own way: result 1 and result 2 are non-zero, result 0 with
        // interval 0 still stores nothing, and the last is not JSON; in every case the callback
        // must still run.
        for (String reply : new String[] {"{\"result\":1}", "{\"result\":2}", "{\"result\":0,\"data\":{\"interval\":0}}", "not json"}) {
            server.configReply = reply;
            boolean[] finished = {false};
            new ConfigFetchTask(app, new InitInfo(3, 1001, 5, "1.0.0", AccessType.MAIN_LAND), ConfigType.CLIENT,
                    ConfigManager.getInstance(), (context, taskId, type) -> finished[0] = taskId == 3).execute();
            waitFor(() -> finished[0]);
            // The reply is the assertion message, so a failure names the reply that stored a
            // config.
            assertNull(reply, config());
        }
    }

    @Test
    public void nothingIsRecordedWhenTheModeIsNotOnline() throws Exception {
        MainActivity activity = start().get();
        // Waits for init, including both config requests, before switching mode, so later counts
        // are compared against 2.
        waitFor(() -> row("startSDK", "type") != null && server.configRequests.size() == 2);
        // The mode is changed after start, so it has to be read when each call is made; any value
        // other than the one init ran with must turn every record call into a no-op.
        settings().putString("ONESDK_MODE", "test");
        DfgaAnalytics analytics = OneSDKAnalyticsAPI.getInstance(app).getOneSDKAnalytics();
        // A second DfgaAnalytics init must not fetch a config either: configRequests stays at 2.
        new DfgaAnalytics(DfgaAnalytics.GAME_TASK_ID).initAppInfo(activity, "", "");
        OneSDK.getInstance().OneSDKEventAnalytics("level_up", new Properties());
        analytics.uploadNetCorrect(URL, "200", 35, null);
        analytics.uploadNetError(URL, "", "-1002", null);
        // Two uploads of our own, queued behind whatever those calls started, bound the wait.
        assertTrue(upload(new Event()));
        assertTrue(upload(new Event()));
        // Only the two direct uploads reached the server; the net error produced none.
        assertEquals(2, server.uploads.size());
        assertEquals(2, server.configRequests.size());
        assertNull(row("level_up", "type"));
        assertNull(row("NetCorrect", "type"));
    }

    /**
     * The manifest metadata, reached through Robolectric's mutable package info so a test can
     * change ONESDK_SERVER or ONESDK_MODE between calls.
     */
    private Bundle settings() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private String config() {
        // Null until a client config has been saved.
        return app.getSharedPreferences("dfga_config", 0).getString("client_config", null);
    }

    private boolean upload(Event... events) throws Exception {
        // The two log hosts, tried in this order.
        UploadNetErrorEventTask task = new UploadNetErrorEventTask(app,
                Arrays.asList("http://log1.analytics.example/rcwarn", "http://log2.analytics.example/rcwarn"));
        // The cast passes the Event array as the varargs array itself, so the task receives
        // exactly the events given, even none.
        task.execute((Object[]) events);
        // Polling idles the main looper, so onPostExecute runs and get then returns without
        // blocking.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return (Boolean) task.get();
    }

    /** The columns (comma list) of the stored event, joined by spaces; null while there is none. */
    private String row(String eventKey, String columns) {
        File file = app.getDatabasePath("dfga_events.db");
        // Before the first event is stored the database file doesn't exist, and opening it
        // read-only would fail.
        if (!file.exists()) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // "a,b" becomes SELECT a||' '||b, which joins the values with spaces; SQLite gives
            // null for the whole string if any column is null, and the first matching row is used.
            return DatabaseUtils.stringForQuery(db, "SELECT " + columns.replace(",", "||' '||") + " FROM events WHERE event_key = ?", new String[] {eventKey});
        } catch (SQLiteException e) {
            return null;
        } finally {
            db.close();
        }
    }
}
