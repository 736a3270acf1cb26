/*
 * Gson target for a reply that carries a result code and a message.
 */
package com.tortatix.dfga.sdk.bean;

/**
 * A plain server reply: {"result":0,"msg":"..."}.
 */
public class Result
{

    private int result;
    private String msg;
}
