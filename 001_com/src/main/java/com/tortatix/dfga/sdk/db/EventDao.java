package com.tortatix.dfga.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.Settings;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.util.Logger;

/**
 * The SQLite store of events waiting to be uploaded, and the device info sent with them.
 */
public final class EventDao
{

    private EventDao(Context context)
    {
        this.context = context;
        helper = new EventDbHelper(context);
    }

    /**
     * One store per application context; the context must not be null on first use.
     */
    public static synchronized EventDao getInstance(Context context)
    {
        if(context == null)
        {
            if(instance == null)
                throw new IllegalStateException("EventDao needs a context");
            return instance;
        }
        Context appContext = context.getApplicationContext();
        if(appContext == null)
            appContext = context;
        if(instance == null || instance.context != appContext)
            instance = new EventDao(appContext);
        return instance;
    }

    /**
     * Inserts the event as one row; true when the row was written.
     */
    public synchronized boolean saveEvent(Event event)
    {
        if(event == null)
            return false;
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_ID, event.getAppId());
        values.put(COLUMN_BATTERY, event.getBattery());
        values.put(COLUMN_CHANNEL, event.getChannel());
        values.put(COLUMN_TASK_ID, event.getTaskId());
        values.put(COLUMN_TASK_VERSION, event.getTaskVersion());
        values.put(COLUMN_HINT, event.getHint());
        values.put(COLUMN_TIMESTAMP, event.getTimestamp());
        values.put(COLUMN_SESSION_ID, event.getSessionId());
        values.put(COLUMN_TOKEN, event.getToken());
        values.put(COLUMN_EVENT_KEY, event.getEventKey());
        values.put(COLUMN_NETW, event.getNetw());
        values.put(COLUMN_TYPE, event.getType());
        long rowId;
        try
        {
            rowId = helper.getWritableDatabase().insert(TABLE_EVENTS, null, values);
        }
        catch(SQLException sqlexception)
        {
            Logger.error("EventDao", (new StringBuilder("insert failed: ")).append(sqlexception).toString());
            rowId = -1L;
        }
        return rowId != -1L;
    }

    public DeviceInfo getDeviceInfo()
    {
        String appVersion = "";
        try
        {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if(versionName != null)
                appVersion = versionName;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.error("EventDao", (new StringBuilder("no package info: ")).append(namenotfoundexception).toString());
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceInfo(deviceId == null ? "" : deviceId, Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE, context.getPackageName(), appVersion);
    }

    private static final class EventDbHelper extends SQLiteOpenHelper
    {

        EventDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_APP_ID + " TEXT, "
                    + COLUMN_BATTERY + " TEXT, "
                    + COLUMN_CHANNEL + " TEXT, "
                    + COLUMN_TASK_ID + " TEXT, "
                    + COLUMN_TASK_VERSION + " TEXT, "
                    + COLUMN_HINT + " TEXT, "
                    + COLUMN_TIMESTAMP + " TEXT, "
                    + COLUMN_SESSION_ID + " TEXT, "
                    + COLUMN_TOKEN + " TEXT, "
                    + COLUMN_EVENT_KEY + " TEXT, "
                    + COLUMN_NETW + " TEXT, "
                    + COLUMN_TYPE + " TEXT)");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
            onCreate(db);
        }
    }

    private static final String DATABASE_NAME = "dfga_events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_APP_ID = "app_id";
    private static final String COLUMN_BATTERY = "battery";
    private static final String COLUMN_CHANNEL = "channel";
    private static final String COLUMN_TASK_ID = "task_id";
    private static final String COLUMN_TASK_VERSION = "task_version";
    private static final String COLUMN_HINT = "hint";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_SESSION_ID = "session_id";
    private static final String COLUMN_TOKEN = "token";
    private static final String COLUMN_EVENT_KEY = "event_key";
    private static final String COLUMN_NETW = "netw";
    private static final String COLUMN_TYPE = "type";

    private static EventDao instance;
    private final Context context;
    private final EventDbHelper helper;
}
