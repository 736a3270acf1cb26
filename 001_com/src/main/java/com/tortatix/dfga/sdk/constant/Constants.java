/*
 * Holder of constants with a private constructor, so it is never instantiated. Changing the salt
 * changes every token made from it.
 */
package com.tortatix.dfga.sdk.constant;

/**
 * Fixed values shared by the analytics tasks.
 */
public final class Constants
{

    private Constants()
    {
    }

    /**
     * Appended to every token source before it is hashed.
     */
    public static final String tokenSalt = "dfga#7Qe2vL9x";
}
