/*
 * Static holder that SDKBase.getInstance sets, so code without an activity reference can reach the
 * game's activity.
 */
package com.tortatix.sdk.core.open;

import android.app.Activity;

/**
 * Holds the game's activity that SDKBase was last created or fetched with.
 */
public class OneSDKContext {
    static Activity gameActivity;

    public static Activity getGameActivity() {
        return gameActivity;
    }
}
