/*
 * The program's start, standing in for the phone and for Unity: MainActivity runs under
 * Robolectric (the Android host) beside the stand-in server, with the manifest's permissions
 * granted as on an installed app. The game's calls are read from standard input, one a line
 * ("OneSDK Login", "MainActivity onKeyDown 4"), and invoked by reflection as Unity's
 * AndroidJavaClass, AndroidJavaObject and AndroidJavaProxy do; what came back is printed.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.framework.utils.DeviceUtils;
import com.engine.sdk.MainActivity;
import com.engine.sdk.OneSDK;
import com.engine.sdk.VoiceSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Start {
    /** Classes the game may name itself, as Unity's AndroidJavaClass does. */
    private static final String PROJECT_CODE = "(com\\.engine|com\\.brimemex|com\\.tortatix\\.(sdk|dfga)|tortatix\\.sdk)\\..*";
    /** What the channel or the device does by itself, which a run may fire. */
    private static final List<String> STAND_IN_CALLS = Arrays.asList("BDGameSDK.fireSessionInvalid",
            "BDGameSDK.switchAccount", "BDGameSDK.setAccount", "BDGameSDK.setNextLoginResult", "SpeechRecognizer.hearFile");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            Bundle settings = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            StandInServer server = new StandInServer(Uri.parse(settings.getString("ONESDK_SERVER")).getPort(),
                    settings.getString("ONESDK_APPKEY"));
            // The phone plays any audio file: one second long, ready at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            if (System.getenv("WATCH_DEVICE") != null) {
                // The SDK server watches this device: its device info turns the remote log on.
                server.watchedDevices.add(DeviceUtils.getDeviceUUID(app));
            }
            Start host = new Start(server);
            System.out.println("start: MainActivity");
            host.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    host.call(line.trim().split("\\s+"));
                } catch (Exception e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                host.settle();
            }
            server.stop();
        }
    }

    private final StandInServer server;
    private MainActivity activity;
    private final List<Object> results = new ArrayList<Object>();
    private int logs, toasts, dialogs, received;
    private boolean finishing;

    private Start(StandInServer server) {
        this.server = server;
    }

    private void call(String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
        Object target = null;
        switch (words[0]) {
            case "OneSDK":
                target = OneSDK.getInstance();
                break;
            case "VoiceSDK":
                target = VoiceSDK.getInstance(activity);
                break;
            case "MainActivity":
                target = activity;
                break;
            case "Events":
                // The rows of the analytics event store, one a line.
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dfga_events.db").getPath(), null,
                        SQLiteDatabase.OPEN_READONLY); Cursor rows = db.rawQuery("SELECT * FROM events", null)) {
                    while (rows.moveToNext()) {
                        ContentValues row = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(rows, row);
                        System.out.println("row: " + row);
                    }
                }
                return;
            case "Dialog":
                // The player presses a button of the dialog on screen: -1 positive, -2 negative.
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(words[2])).performClick();
                return;
            case "Open":
                // The player opens one of the app's screens.
                show(Robolectric.buildActivity(Class.forName(words[1]).asSubclass(Activity.class)).setup().get()
                        .getWindow().getDecorView());
                return;
            default:
                if (words[0].startsWith("$")) {
                    target = results.get(Integer.parseInt(words[0].substring(1)));
                } else if (!words[0].matches(PROJECT_CODE) && !STAND_IN_CALLS.contains(words[0] + "." + words[1])) {
                    throw new IllegalArgumentException("not a call the game or the device makes: " + words[0] + " " + words[1]);
                }
        }
        Class<?> type = target != null ? target.getClass() : Class.forName(words[0].contains(".") ? words[0]
                : words[0].equals("BDGameSDK") ? "com.baidu.gamesdk.BDGameSDK" : "com.iflytek.cloud.SpeechRecognizer");
        // Unity's AndroidJavaObject picks an overload from the types of the arguments it is given;
        // find takes the first member with the name and word count, looking in the class and then
        // each superclass.
        Executable member = find(type, words[1], args.length);
        Object[] values = convert(member.getParameterTypes(), args);
        Object value = member instanceof Constructor ? ((Constructor<?>) member).newInstance(values)
                : ((Method) member).invoke(target, values);
        if (member instanceof Constructor || ((Method) member).getReturnType() != void.class) {
            results.add(value);
            System.out.println("= " + (value instanceof byte[] ? hex((byte[]) value) : value) + "   ($" + (results.size() - 1) + ")");
        }
    }

    /**
     * "new" names a constructor. Context and KeyEvent parameters take no word: the activity, and a
     * key of the first int.
     */
    private static Executable find(Class<?> type, String name, int words) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            List<Executable> members = new ArrayList<Executable>(Arrays.asList(c.getDeclaredMethods()));
            members.addAll(Arrays.asList(c.getDeclaredConstructors()));
            for (Executable member : members) {
                int wanted = 0;
                for (Class<?> p : member.getParameterTypes()) {
                    wanted += Context.class.isAssignableFrom(p) || p == KeyEvent.class ? 0 : 1;
                }
                String memberName = member instanceof Constructor ? "new" : member.getName();
                if (memberName.equals(name) && wanted == words) {
                    member.setAccessible(true);
                    return member;
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + words + " arguments");
    }

    /** What Unity's AndroidJavaProxy does for a listener: each call is printed. */
    private static Object listener(Class<?> type) {
        // Unity's AndroidJavaProxy passes each call to the C# method of the same name; this proxy
        // only prints the call, answers false to a boolean method and null to any other, and
        // answers equals, hashCode and toString itself.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            System.out.println("callback: " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.toString(args)));
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        String plain = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        return text + (plain.chars().allMatch(c -> c >= ' ' && c != 0xFFFD) ? " \"" + plain + "\"" : "");
    }

    private static void show(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            show(((ViewGroup) view).getChildAt(i));
        }
    }

    private Object[] convert(Class<?>[] types, String[] words) {
        Object[] values = new Object[types.length];
        int w = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // A Unity call passes every argument itself; here a Context parameter always gets the
            // activity, and a KeyEvent is a key-down of the first word, which the first other
            // parameter also takes as its value.
            if (Context.class.isAssignableFrom(t)) {
                values[i] = activity;
            } else if (t == KeyEvent.class) {
                values[i] = new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(words[0]));
            } else {
                String word = words[w++];
                if (word.startsWith("$")) {
                    values[i] = results.get(Integer.parseInt(word.substring(1)));
                } else if (t.isEnum()) {
                    values[i] = word.equals("null") ? null : Enum.valueOf(t.asSubclass(Enum.class), word);
                } else if (t == Properties.class || t == Map.class) {
                    Properties properties = new Properties();
                    for (String pair : word.split(",")) {
                        if (pair.contains("=")) {
                            properties.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                        }
                    }
                    values[i] = properties;
                } else if (t.isInterface()) {
                    values[i] = listener(t);
                } else if (t == byte[].class) {
                    values[i] = word.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                } else if (t == int.class) {
                    values[i] = Integer.parseInt(word);
                } else if (t == float.class) {
                    values[i] = Float.parseFloat(word);
                } else if (t == boolean.class) {
                    values[i] = Boolean.parseBoolean(word);
                } else if (t == Intent.class) {
                    values[i] = word.equals("null") ? null : new Intent().setData(Uri.parse(word));
                } else if (t == String[].class) {
                    values[i] = word.equals("-") ? new String[0] : word.split(",");
                } else if (t == int[].class) {
                    values[i] = word.equals("-") ? new int[0] : Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
                } else {
                    values[i] = word.equals("null") ? null : word;
                }
            }
        }
        return values;
    }

    /** Runs the main looper until background work has been quiet for a while, then prints. */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                break;
            }
            Thread.sleep(20);
        }
        List<ShadowLog.LogItem> items = new ArrayList<ShadowLog.LogItem>(ShadowLog.getLogs());
        for (; logs < items.size(); logs++) {
            ShadowLog.LogItem item = items.get(logs);
            if (item.tag.matches("(com\\.engine|tortatix|DFGA|SaveEventTask|NetFailUploadTask|UploadNetErrorEventTask).*")) {
                System.out.println("log: " + item.msg);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            if (shown.get(dialogs) instanceof AlertDialog) {
                ShadowAlertDialog dialog = shadowOf((AlertDialog) shown.get(dialogs));
                System.out.println("dialog: " + dialog.getTitle() + " " + dialog.getMessage());
            }
        }
        ShadowActivity shadow = shadowOf(activity);
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            String request = "";
            if (forResult != null && forResult.intent.filterEquals(started)) {
                shadow.getNextStartedActivityForResult();
                request = forResult.requestCode >= 0 ? " for request " + forResult.requestCode : "";
            }
            System.out.println("started: " + started + request);
        }
        if (activity.isFinishing() && !finishing) {
            finishing = true;
            System.out.println("MainActivity finishing" + (ShadowProcess.wasKilled(android.os.Process.myPid()) ? ", process killed" : ""));
        }
        for (; received < server.received.size(); received++) {
            System.out.println("server got: " + server.received.get(received));
        }
    }
}
