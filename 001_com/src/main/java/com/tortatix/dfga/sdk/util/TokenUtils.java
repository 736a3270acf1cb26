package com.tortatix.dfga.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes event tokens: the MD5 of the token source as 32 lower-case hex digits.
 */
public final class TokenUtils
{

    private TokenUtils()
    {
    }

    public static String encrypt(String source)
    {
        String text = source == null ? "" : source;
        try
        {
            byte digest[] = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for(int i = 0; i < digest.length; i++)
            {
                int b = digest[i] & 0xff;
                builder.append(HEX[b >> 4]).append(HEX[b & 0xf]);
            }
            return builder.toString();
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            Logger.error("TokenUtils", (new StringBuilder("md5 failed: ")).append(nosuchalgorithmexception).toString());
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            Logger.error("TokenUtils", (new StringBuilder("md5 failed: ")).append(unsupportedencodingexception).toString());
        }
        return "";
    }

    private static final char HEX[] = "0123456789abcdef".toCharArray();
}
