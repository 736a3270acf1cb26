/*
 * Lazily made singleton whose id is a random UUID without dashes, which is 32 hex characters. It
 * changes on each process start and is the same for every caller until then.
 */
package com.tortatix.dfga.sdk.util;

import android.content.Context;

import java.util.UUID;

/**
 * Holds the session id of this process: one random id, made once, shared by every event.
 */
public final class SessionManager
{

    private SessionManager()
    {
        sessionId = UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The context is not needed for an in-process session and may be null.
     */
    public static synchronized SessionManager getInstance(Context context)
    {
        if(instance == null)
            instance = new SessionManager();
        return instance;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    private static SessionManager instance;
    private final String sessionId;
}
