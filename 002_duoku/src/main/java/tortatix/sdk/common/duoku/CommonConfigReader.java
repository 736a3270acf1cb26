/*
 * Gives the duoku channel a ConfigReader bound to its activity; all the reading comes from the
 * core class.
 */
package tortatix.sdk.common.duoku;

import android.app.Activity;

import com.tortatix.sdk.core.config.ConfigReader;

/**
 * The duoku channel's settings: duoku_appId, duoku_appKey and orientation.
 */
public class CommonConfigReader extends ConfigReader {

    public CommonConfigReader(Activity activity) {
        super(activity);
    }
}
