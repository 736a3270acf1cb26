/* Stand-in for Tencent MTA's StatService: records each custom event instead of sending it. */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {
    /** Each event as eventId followed by its properties, e.g. "EVENT_SDK_LOGINVIEW{}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void trackCustomKVEvent(Context context, String eventId, Properties props) {
        EVENTS.add(eventId + (props == null ? "{}" : props.toString()));
    }
}
