/*
 * Wraps one config value and converts it only when it is read.
 */
package com.tortatix.sdk.core.param;

/**
 * One channel setting, read as a number or as text.
 */
public class Param {
    private final Object value;

    public Param(Object value) {
        this.value = value;
    }

    public int getIntValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text is trimmed and parsed, so " 42 " gives 42 and a Double 3.9 above gives 3. A null or
        // non-digit value throws NumberFormatException.
        return Integer.parseInt(String.valueOf(value).trim());
    }

    public String getStringValue() {
        return value == null ? null : String.valueOf(value);
    }
}
