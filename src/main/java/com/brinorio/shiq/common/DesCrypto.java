/*
 * Encrypts and decrypts strings with DES under one fixed key and carries the ciphertext as Base64
 * text. Each public method builds a fresh Cipher and key on every call, so the methods share no
 * state. Text from encrypt can go back through decrypt, or through decryptAndroidBase64 when it is
 * read with the android.util Base64 decoder.
 */
package com.brinorio.shiq.common;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCrypto {
    private static final String DES = "DES";
    private static final String SECRET_KEY = "YOUR_DES_KEY";

    /**
     * Builds the key from the first 8 bytes of SECRET_KEY in the platform default charset;
     * DESKeySpec throws if fewer than 8 bytes are present.
     */
    private static final SecretKey createSecretKey() throws Exception {

        DESKeySpec keySpec = new DESKeySpec(SECRET_KEY.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);

        SecretKey secretKey = keyFactory.generateSecret(keySpec);

        return secretKey;
    }

    public static final String encrypt(String src) throws Exception {
        // Plain "DES" leaves mode and padding to the provider's defaults, so the encrypting and
        // decrypting sides must use providers with the same defaults.
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.ENCRYPT_MODE, createSecretKey());

        byte[] cipherByte = cipher.doFinal(src.getBytes());

        byte[] retBytes = Base64.getEncoder().encode(cipherByte);
        return new String(retBytes);
    }

    public static final String decryptAndroidBase64(String desString) throws Exception {
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, createSecretKey());
        byte[] buffer = android.util.Base64.decode(desString.getBytes(), android.util.Base64.DEFAULT);
        byte[] decryptByte = cipher.doFinal(buffer);
        return new String(decryptByte);
    }

    public static final String decrypt(String desString) throws Exception {
        Cipher cipher = Cipher.getInstance(DES);
        cipher.init(Cipher.DECRYPT_MODE, createSecretKey());
        byte[] buffer = Base64.getDecoder().decode(desString.getBytes());
        byte[] decryptByte = cipher.doFinal(buffer);
        return new String(decryptByte);
    }
}
