/*
 * Hashes a string with MD5 and returns "" on any failure, including a null source.
 */
package com.tortatix.dfga.sdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Makes event tokens: the MD5 of the token source as 32 lower-case hex digits.
 */
public final class TokenUtils
{

    public static String encrypt(String source)
    {
        try
        {
            byte digest[] = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            // The %032x format keeps leading zeros; a digest starting with 0x0a would otherwise
            // lose a digit and give only 31 characters.
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch(Exception exception)
        {
            Logger.error("TokenUtils", "md5 failed: " + exception);
            return "";
        }
    }
}
