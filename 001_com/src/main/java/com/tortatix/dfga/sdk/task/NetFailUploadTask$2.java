package com.tortatix.dfga.sdk.task;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.UploadInfoResult;

/**
 * Captures UploadInfoResult as a full generic type for Gson.
 */
final class NetFailUploadTask$2 extends TypeToken<UploadInfoResult>
{

    NetFailUploadTask$2(NetFailUploadTask task)
    {
        super();
        outer = task;
    }

    final NetFailUploadTask outer;
}
