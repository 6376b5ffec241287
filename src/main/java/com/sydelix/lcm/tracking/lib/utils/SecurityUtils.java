/*
 * Computes an MD5 hash: the string's UTF-8 bytes are hashed and each of the 16 digest bytes
 * becomes two lower-case hex digits. A null argument throws NullPointerException at getBytes.
 */
package com.sydelix.lcm.tracking.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    public static class MD5 {

        /**
         * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits, or null if MD5 is unavailable.
         */
        public static String get32MD5String(String str) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                for (byte b : digest) {
                    // The & 0xff keeps negative bytes from being sign-extended, so the byte -1
                    // prints as "ff".
                    builder.append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Callers must handle null, which is returned only if the platform has no MD5
                // digest.
                return null;
            }
        }
    }
}
