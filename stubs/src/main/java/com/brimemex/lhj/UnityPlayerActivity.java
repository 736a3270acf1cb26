/* Stand-in for the Unity player activity the host extends: a plain Activity. */
package com.brimemex.lhj;

import android.app.Activity;

/**
 * No UnityPlayer view is made here, unlike Unity's activity, which builds one and passes it
 * lifecycle and input events.
 */
public class UnityPlayerActivity extends Activity {
}
