package com.tortatix.dfga.sdk.util;

import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns an event's hint map into a JSON object whose values are all strings.
 */
public final class HintFormatter
{

    private HintFormatter()
    {
    }

    /**
     * Returns an object with one string property per entry; a null map gives an empty object and
     * a null value a JSON null.
     */
    public static JsonObject format(Map hintMap)
    {
        JsonObject jsonobject = new JsonObject();
        if(hintMap == null)
            return jsonobject;
        for(Iterator iterator = hintMap.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object value = entry.getValue();
            jsonobject.addProperty(String.valueOf(entry.getKey()), value == null ? null : String.valueOf(value));
        }
        return jsonobject;
    }
}
