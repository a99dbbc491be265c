package com.briritor.kernel.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the server's response bodies. A body is Base64 (standard alphabet) of a 16-byte IV
 * followed by AES/CBC/PKCS5Padding cipher text of the UTF-8 JSON; the AES key is the SHA-256 of the
 * key string's UTF-8 bytes (256 bits). The server encrypts the same way with the same key string.
 */
public class SecurityUtils {

    /** The plain text, or null when the body is not such a cipher text. */
    public static String decrypt(String body, String key) {
        try {
            byte[] data = Base64.decode(body.trim(), Base64.DEFAULT);
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
