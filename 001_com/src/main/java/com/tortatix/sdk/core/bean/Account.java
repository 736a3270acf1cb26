/*
 * Immutable pair of user id and token, fixed at construction and only readable afterwards.
 */
package com.tortatix.sdk.core.bean;

/**
 * The user that the SDK server logged in; both fields are null while nobody is logged in.
 */
public class Account {
    private final String userId;
    private final String token;

    public Account(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
