/*
 * Gson target for the login reply, with the user held in the nested Data object.
 */
package com.tortatix.sdk.core.bean;

/**
 * The SDK server's answer to a login: code 0 with the user, or another code with a message.
 */
public class LoginResult {
    /**
     * Starts at -1, so a reply with no code field reads as a failure rather than as 0.
     */
    private int code = -1;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userId;
        private String token;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
