/*
 * Turns a plain password into RSA ciphertext in Base64, using a public key read once from an app
 * asset and shared by all callers. getSharedInstance parses the PEM text into the key on first
 * use; encryptWithBase64 then encrypts with a new Cipher each call.
 */
package com.nc.rac.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the login password with the server's RSA public key (asset rsa_public_key.pem) and
 * hands it on as Base64, as /user/loginNormally expects it.
 */
public class RSAEncryptor {
    private static final String KEY_ASSET = "rsa_public_key.pem";
    /**
     * Set only on a successful load; if loading throws it stays null, so the next call tries
     * again.
     */
    private static RSAEncryptor sharedInstance;
    private final PublicKey publicKey;

    private RSAEncryptor(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public static synchronized RSAEncryptor getSharedInstance(Context context) {
        if (sharedInstance == null) {
            try {
                InputStream in = context.getAssets().open(KEY_ASSET);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // Strips the dashed header and footer lines and all whitespace, leaving the Base64
                // body; the key must be a SubjectPublicKeyInfo ("PUBLIC KEY") block for
                // X509EncodedKeySpec to accept it.
                String pem = out.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
                X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT));
                sharedInstance = new RSAEncryptor(KeyFactory.getInstance("RSA").generatePublic(spec));
            } catch (Exception e) {
                throw new IllegalStateException("no public key in " + KEY_ASSET, e);
            }
        }
        return sharedInstance;
    }

    public String encryptWithBase64(String plainText) throws Exception {
        // A Cipher is not thread-safe, so one is made per call; PKCS#1 padding is random, so the
        // same password gives different output each time, and input is limited to the key size in
        // bytes minus 11, such as 245 bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the Base64 text on one line with no newlines.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
