package com.tortatix.dfga.sdk.task;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.UploadInfo;

/**
 * Captures UploadInfo as a full generic type for Gson.
 */
final class NetFailUploadTask$1 extends TypeToken<UploadInfo>
{

    NetFailUploadTask$1(NetFailUploadTask task)
    {
        super();
        outer = task;
    }

    final NetFailUploadTask outer;
}
