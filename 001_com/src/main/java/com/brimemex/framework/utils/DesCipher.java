/*
 * Turns a string key into a DES SecretKey and runs data through a Cipher in one direction or the
 * other. Both methods set up the key the same way, so bytes from encrypt can be passed to decrypt
 * with the same key string. encrypt catches every failure itself, while decrypt lets the checked
 * crypto exceptions reach the caller.
 */
package com.brimemex.framework.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCipher {

    /**
     * Encrypts the data with DES; returns null on any failure.
     */
    public static byte[] encrypt(byte[] plainText, String keyStr) {
        byte[] encryptedData = null;
        try {
            // Secure Random
            SecureRandom sr = new SecureRandom();

            // Create a DESKeySpec object using the extracted bytes
            DESKeySpec dks = new DESKeySpec(keyStr.getBytes());

            // Use a SecretKeyFactory .... get a DES object
            SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");

            // Getting the Key object
            SecretKey skey = skFactory.generateSecret(dks);
            // The bare name "DES" leaves mode and padding to the provider's default, so decrypt
            // must ask for the same name to read this output.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, skey, sr);
            encryptedData = cipher.doFinal(plainText);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Decrypts DES-encrypted data.
     */
    public static byte[] decrypt(byte[] encryptedData, String keyStr) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Secure Random
        SecureRandom sr = new SecureRandom();

        // Create a DESKeySpec object using the extracted bytes
        DESKeySpec dks = new DESKeySpec(keyStr.getBytes());

        // Use a SecretKeyFactory .... get a DES object
        SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");

        // Getting the Key object
        SecretKey skey = skFactory.generateSecret(dks);
        // This uses the same transformation and key setup as encrypt. A wrong key or cut-short
        // input can surface from doFinal as BadPaddingException or IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, skey, sr);
        return cipher.doFinal(encryptedData);
    }
}
