/*
 * Encrypts a short text for the holder of the private key: the Base64 X.509 public key is decoded
 * into an RSA key and the text becomes one PKCS#1 v1.5 block.
 */
package com.autonavi.foundation.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts the text with a Base64 X.509 public key; the result is Base64 with line breaks.
     */
    public static String encryptByPublicKey(String data, String base64Key) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // One doFinal encrypts a single block, so the UTF-8 text must fit the key size less 11
        // bytes (245 for a 2048-bit key); longer text makes it throw.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }
}
