/* Replacement for net.deepos.android.common.Md5 (the deepos library can't be had): MD5 as hex. */
package net.deepos.android.common;

import java.security.MessageDigest;

public class Md5 {
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
