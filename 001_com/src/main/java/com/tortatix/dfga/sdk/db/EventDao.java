/*
 * Keeps pending events in the events table of a SQLite file opened through SQLiteOpenHelper, with
 * one process-wide instance built on the application context. saveEvent writes one Event per row
 * under a lock. getDeviceInfo reads the ANDROID_ID, model, maker and OS release, plus the app's
 * package and version name, for an upload.
 */
package com.tortatix.dfga.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.Settings;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;

/**
 * The SQLite store of events waiting to be uploaded, and the device info sent with them.
 */
public final class EventDao extends SQLiteOpenHelper
{

    private EventDao(Context context)
    {
        // Schema version 1. The file is created on the first getWritableDatabase call, which runs
        // onCreate.
        super(context, "dfga_events.db", null, 1);
        this.context = context;
    }

    public static synchronized EventDao getInstance(Context context)
    {
        if(instance == null)
            instance = new EventDao(context.getApplicationContext());
        return instance;
    }

    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, battery TEXT, channel TEXT,"
                + " task_id TEXT, task_version TEXT, hint TEXT, timestamp TEXT, session_id TEXT, token TEXT,"
                + " event_key TEXT, netw TEXT, type TEXT)");
    }

    /**
     * Empty, so raising the version number would leave the old table unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Inserts the event as one row; true when the row was written.
     */
    public synchronized boolean saveEvent(Event event)
    {
        ContentValues values = new ContentValues();
        values.put("app_id", event.getAppId());
        values.put("battery", event.getBattery());
        values.put("channel", event.getChannel());
        values.put("task_id", event.getTaskId());
        values.put("task_version", event.getTaskVersion());
        values.put("hint", event.getHint());
        values.put("timestamp", event.getTimestamp());
        values.put("session_id", event.getSessionId());
        values.put("token", event.getToken());
        values.put("event_key", event.getEventKey());
        values.put("netw", event.getNetw());
        values.put("type", event.getType());
        // insert returns the new row id, or -1 when SQLite rejects the row; -1 is reported as
        // false.
        return getWritableDatabase().insert("events", null, values) != -1L;
    }

    public DeviceInfo getDeviceInfo()
    {
        String appVersion = "";
        try
        {
            // On any failure appVersion stays "", so the DeviceInfo is still built.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return new DeviceInfo(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE, context.getPackageName(), appVersion);
    }

    private static EventDao instance;
    private final Context context;
}
