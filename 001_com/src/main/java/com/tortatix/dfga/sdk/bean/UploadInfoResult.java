/*
 * Gson target for an upload reply, read through getResult.
 */
package com.tortatix.dfga.sdk.bean;

/**
 * The server's reply to an upload: {"result":0,"msg":"..."}; 0 means accepted.
 */
public class UploadInfoResult
{

    public int getResult()
    {
        return result;
    }

    private int result;
    private String msg;
}
