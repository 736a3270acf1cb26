package com.tortatix.dfga.sdk.task;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.Result;

/**
 * Captures Result as a full generic type for Gson.
 */
final class NetFailUploadTask$3 extends TypeToken<Result>
{

    NetFailUploadTask$3(NetFailUploadTask task)
    {
        super();
        outer = task;
    }

    final NetFailUploadTask outer;
}
