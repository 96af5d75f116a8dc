/*
 * Digests value plus key in one pass with nothing between them, so ("ab", "c") and ("a", "bc")
 * give the same result.
 */
package com.dalvarex.gp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * @return the lower-case hex MD5 of value followed by key
     */
    public static String createSign(String value, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((value + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so 16 bytes always give 32 characters; for example,
                // 0x0a becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
