/* Stand-in for the Unity engine's UnityPlayer: prints and records each message the host sends to the game. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Each message as "obj.method(msg)", in the order sent. */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        MESSAGES.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
