/*
 * Checks the remote diagnostic log: DeviceInfoTask reports the device and the server's reply turns
 * logging on or off, LogUtil lines are then written encrypted to the log file, and
 * LogFileUploadTask sends a file's content on a later init. A log file is a series of Base64
 * chunks, each ending in "&&" and encrypted with CryptoUtil under the last 16 characters of the
 * app key; log builds files in that form and written reads them back. An upload takes the file
 * before the newest, the newest when asked, or the only one left, and sends at most 4990
 * characters of it.
 */
package com.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.brimemex.framework.utils.DeviceUtils;
import com.tortatix.sdk.core.log.support.LogDeviceInfo;
import com.tortatix.sdk.core.log.support.LogFileLocator;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.task.DeviceInfoTask;
import com.tortatix.sdk.core.task.LogFileUploadTask;
import com.tortatix.sdk.core.util.CryptoUtil;
import com.tortatix.sdk.core.util.LogUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

public class RemoteLogTest extends AppTest {

    @Test
    public void linesWrittenWhileOnReachTheServerAtTheNextInit() throws Exception {
        ShadowBuild.setModel("Pixel 7");
        // Listing the device's UUID makes the server reply that logging is on for this device.
        server.watchedDevices.add(DeviceUtils.getDeviceUUID(app));
        start();
        waitFor(LogDeviceInfo::isLogEnabled);
        drain(); // logging on sent the previous file: there was none
        Map<String, String> info = server.deviceInfos.get(0);
        // Checked as one joined string: app 1001, the UUID, the model with its space removed,
        // channel 5, versionCode 1 and the OS release.
        assertEquals("1001 " + DeviceUtils.getDeviceUUID(app) + " Pixel7 5 1 " + Build.VERSION.RELEASE, info.get("appId") + " "
                + info.get("deviceId") + " " + info.get("deviceName") + " " + info.get("channelId") + " " + info.get("versionCode") + " " + info.get("systemVersion"));
        // mac may be absent; when present it is lowercase hex without separators.
        assertTrue(info.get("mac") == null || info.get("mac").matches("[0-9a-f]+"));
        // No one has logged in yet, so there is no userId.
        assertNull(info.get("userId"));

        OneSDK.getInstance().Login();
        waitFor(() -> OneSDK.getInstance().GetUserIdentity() != null);
        OneSDK.getInstance().SubmitUserInfoOnRoleLvChange("{}");
        File file = new File(LogFileLocator.getLogFilePath(app));
        // Each line is written as a newline, a space, the bracketed tag and the message, with the
        // device header at the start of the file.
        waitFor(() -> written(file).contains("\n [SDKBase]submitUserInfo ROLE_LEVEL_CHANGE role=R0010 lv=99\n"));
        assertTrue(written(file).startsWith(LogDeviceInfo.getDeviceHeader(app) + "\n ["));

        // A second Init reports the device again, now with the logged-in user, and sends the file
        // written so far.
        OneSDK.getInstance().Init(false);
        waitFor(() -> server.logs.size() == 1);
        assertEquals("u10001", server.deviceInfos.get(1).get("userId"));
        assertEquals("NORMAL", server.logs.get(0).get("level"));
        // content arrives URL-encoded and is decoded before comparing.
        String sent = URLDecoder.decode(server.logs.get(0).get("content"), "UTF-8");
        assertTrue(sent.startsWith(LogDeviceInfo.getDeviceHeader(app)));
        assertTrue(sent.contains("submitUserInfo ROLE_LEVEL_CHANGE role=R0010 lv=99"));
    }

    @Test
    public void deviceInfoReplyTurnsLoggingOnOrOffOrLeavesIt() throws Exception {
        MainActivity activity = start().get();
        // Waits until init has logged its debug flag.
        waitFor(() -> logged("debug  =false"));
        // Written before logging was turned on, so it must never reach the file.
        LogUtil.d("T", "while off");
        server.watchedDevices.add(DeviceUtils.getDeviceUUID(app));
        deviceInfo(activity);
        LogUtil.d("T", "while on");
        File file = new File(LogFileLocator.getLogFilePath(app));
        waitFor(() -> written(file).contains("while on"));
        assertFalse(written(file).contains("while off"));
        // Turning logging on sent nothing here, since there was no earlier file.
        assertTrue(server.logs.isEmpty());
        server.deviceInfoReply = "not json";
        // An unparseable reply leaves logging as it was.
        deviceInfo(activity);
        assertTrue(LogDeviceInfo.isLogEnabled());
        server.deviceInfoReply = null;
        server.watchedDevices.clear();
        // A normal reply for a device not on the list turns logging off.
        deviceInfo(activity);
        assertFalse(LogDeviceInfo.isLogEnabled());
    }

    @Test
    public void uploadTakesThePreviousFileOrTheNewestOrTheOnlyOneAndCutsIt() throws Exception {
        start();
        // A zero-byte file; the final count of 3 shows it is deleted without being sent.
        File empty = log("0.log", 0, null);
        LogFileUploadTask task = new LogFileUploadTask(app, false);
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(empty.exists());

        // 1300 copies of four characters make 5200, over the 4990 cut, and the + and & check that
        // the content survives URL encoding.
        String text = String.join("", Collections.nCopies(1300, "a+b&"));
        // Last-modified times order the files: 1.log oldest, 3.log newest.
        File oldest = log("1.log", 1000000, text);
        File previous = log("2.log", 2000000, "previous");
        log("3.log", 3000000, "newest");
        // newest=false takes the file just before the newest and deletes it once sent.
        assertEquals("previous", send(false));
        assertFalse(previous.exists());
        assertEquals("newest", send(true));
        // 1.log is the only file left, so it goes even with newest=false, cut to its first 4990
        // characters.
        assertEquals(text.substring(0, 4990), send(false));
        assertFalse(oldest.exists());
        // Three sends in all; the empty file added none.
        assertEquals(3, server.logs.size());
    }

    private void deviceInfo(MainActivity activity) throws Exception {
        DeviceInfoTask task = new DeviceInfoTask(activity);
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The task finishes before the work it queued, such as sending the previous file, and
        // drain waits for that too.
        drain();
    }

    private String send(boolean newest) throws Exception {
        // The count taken first is the index of the new entry, so earlier sends don't interfere.
        int sent = server.logs.size();
        new LogFileUploadTask(app, newest).execute();
        waitFor(() -> server.logs.size() > sent);
        return URLDecoder.decode(server.logs.get(sent).get("content"), "UTF-8");
    }

    private static String key() {
        String appKey = SDKCoreFacade.getInstance().getAppKey();
        // The last 16 characters of the app key, the key the log files are encrypted with.
        return appKey.substring(appKey.length() - 16);
    }

    /** A log file of one chunk of the text (empty for null), as LogWriteTask writes them. */
    private File log(String name, long time, String text) throws Exception {
        File file = new File(LogFileLocator.getLogDir(app), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (text == null ? "" : Base64.encodeToString(CryptoUtil.encrypt(text, key()), Base64.NO_WRAP) + "&&").getBytes("UTF-8"));
        // Set after writing, because the write itself updates the modification time.
        file.setLastModified(time);
        return file;
    }

    /** The file's "&&"-ended chunks, decrypted and joined; "" while there is none or one is half written. */
    private static String written(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            String plain = "";
            // split drops the empty piece after the final "&&", so only whole chunks are
            // decrypted.
            for (String chunk : text.split("&&")) {
                plain += CryptoUtil.decrypt(Base64.decode(chunk, Base64.NO_WRAP), key());
            }
            return text.endsWith("&&") ? plain : "";
        } catch (Exception e) {
            return "";
        }
    }
}
