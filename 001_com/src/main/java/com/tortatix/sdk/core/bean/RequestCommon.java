/*
 * Keeps its own copy of the given parameters, so later changes to the caller's map do not show.
 * getParams hands out that copy itself, and a null map throws in the constructor.
 */
package com.tortatix.sdk.core.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The form parameters of one request to the SDK server.
 */
public class RequestCommon {
    private final Map<String, String> params = new HashMap<String, String>();

    public RequestCommon(Map<String, String> params) {
        this.params.putAll(params);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
