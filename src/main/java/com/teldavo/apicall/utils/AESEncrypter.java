package com.teldavo.apicall.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS5 padding, the 16-character key (EncryptionVO's) serving as key and
 * IV; replies come Base64-encoded.
 */
public class AESEncrypter {
    private final byte[] key;

    public AESEncrypter(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] plain = cipher.doFinal(Base64.decode(encrypted.trim(), Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * The lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String getMd5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
