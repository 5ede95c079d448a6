package com.ft.lhb.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key: encrypt for the fields sent with EncryptType=RSA, decrypt for
 * the fields the server encrypts with its private key (the login's Phone). Texts are Base64.
 */
public class RSAUtil {
    // X.509 DER, Base64
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuPKkkNKYlqxYXo391tn7C/b0xi8y3M0RChavDQKEXlErQQoP4Sd6G0FWU6sSbKBXiUqVLpedi+naT/zHyFrDOfH6a6s0/9AzqChPAmkM8x/FSaLu9/a3EWJNF1dh9kJhe6HNmpv13cr3K0bXiGMQVzzWtGWrT5TkUCx/dwo8thQIDAQAB";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String text) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), UTF8);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
        }
    }
}
