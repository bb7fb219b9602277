/*
 * Loads a Base64 X.509 RSA public key and encrypts bytes with it; pass loadPublicKey's result to
 * encryptData.
 */
package com.callalin.tools;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * @param publicKeyStr X.509 public key, Base64-encoded
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] keyBytes = android.util.Base64.decode(publicKeyStr, android.util.Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        // PKCS#1 padding caps one call at the key's byte length minus 11, e.g. 245 bytes for a
        // 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
