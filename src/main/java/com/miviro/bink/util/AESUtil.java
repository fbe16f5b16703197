package com.miviro.bink.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the SHA-256 of the key string as key. The result is the Base64 (no
 * wrap) of a random 16-byte IV followed by the ciphertext, so it fits in a header.
 */
public final class AESUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private AESUtil() {
    }

    public static String encrypt(String key, String plainText) {
        try {
            // A key string of any length gives a 32-byte key, so the cipher runs as AES-256.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            byte[] iv = new byte[16];
            // A new IV on each call makes equal inputs encrypt to different outputs.
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            // Padding rounds up to 16 bytes: 20 bytes of text give 32 bytes of ciphertext, 48
            // bytes with the IV, 64 Base64 characters.
            byte[] cipherText = cipher.doFinal(plainText.getBytes(UTF_8));

            // The IV comes first, so a reader takes the first 16 bytes as the IV.
            byte[] result = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Every JVM and Android device provides these algorithms.
            throw new IllegalStateException(e);
        }
    }
}
