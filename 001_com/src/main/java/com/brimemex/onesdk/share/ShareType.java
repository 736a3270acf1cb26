package com.brimemex.onesdk.share;

import com.tortatix.sdk.core.Proguard;

/**
 * <pre>
 *     desc   : 分享类型
 * </pre>
 */
public enum ShareType implements Proguard {
    /**
     * Names the three share kinds. ShareParams carries the kind as its int SHARE_WAY_* constants.
     */
    Text, Image, Link

}
