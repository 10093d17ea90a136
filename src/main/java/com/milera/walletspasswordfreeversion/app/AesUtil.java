package com.milera.walletspasswordfreeversion.app;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilities for encrypting and decrypting using AES 128 bit encryption
 */
public class AesUtil {

    /**
     * @param ciphertext Base64 encoded string
     * @param password Password of unlimited length. Does not have to be padded or truncated
     * @return The String data ( instead of byte[] in most cases )
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.BadPaddingException
     * @throws java.security.InvalidKeyException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws java.security.NoSuchProviderException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static String decrypt(String ciphertext, String password)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] key = deriveKey(password.getBytes());
        byte[] cipherBytes = Base64.decode(ciphertext, Base64.DEFAULT);
        byte[] decryptData = decryptBytes(key, cipherBytes);
        return new String(decryptData);
    }

    private static byte[] decryptBytes(byte[] key, byte[] ciphertext)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKey skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return cipher.doFinal(ciphertext);
    }

    /**
     * Generates a base64 encoded encrypted String
     *
     * @param data Cleartext
     * @param password Password of unlimited length. Does not have to be padded or truncated.
     * @return AES 128 bit Encrypted data
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.BadPaddingException
     * @throws java.security.InvalidKeyException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws java.security.NoSuchProviderException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static String encrypt(String data, String password)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] key = deriveKey(password.getBytes());
        byte[] encryptedData = encryptBytes(key, data.getBytes());
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    private static byte[] encryptBytes(byte[] key, byte[] clear)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKey skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(clear);
    }

    // Derives a 128 bit AES key deterministically from the password bytes
    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password), 16);
    }
}
