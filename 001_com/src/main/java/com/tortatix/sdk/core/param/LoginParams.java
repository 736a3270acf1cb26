/*
 * Channel-specific key-value fields for the core login, which subclasses add with put. LoginTask
 * copies them and overwrites any entries named appId, channelId, deviceId or sign.
 */
package com.tortatix.sdk.core.param;

import java.util.HashMap;
import java.util.Map;

/**
 * What a channel's login hands to the core login; each channel fills it its own way.
 */
public class LoginParams {
    private final Map<String, String> params = new HashMap<String, String>();

    protected void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
