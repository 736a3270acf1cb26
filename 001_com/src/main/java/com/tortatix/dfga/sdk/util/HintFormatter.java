/*
 * Copies a map into a Gson JsonObject, applying String.valueOf to each key and value. Keys 1 and
 * "1" therefore collide and only one is kept, and a null value becomes JSON null.
 */
package com.tortatix.dfga.sdk.util;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Turns an event's hint map into a JSON object of strings; a null map gives "{}".
 */
public final class HintFormatter
{

    public static JsonObject format(Map<?, ?> hintMap)
    {
        JsonObject jsonObject = new JsonObject();
        if(hintMap != null)
            for(Map.Entry<?, ?> entry : hintMap.entrySet())
                jsonObject.addProperty(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        return jsonObject;
    }
}
