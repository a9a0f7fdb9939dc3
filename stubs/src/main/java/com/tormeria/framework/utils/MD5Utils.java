package com.tormeria.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /**
     * MD5 digest of the UTF-8 bytes of the text, as 32 lowercase hex digits; null stays null.
     */
    public static String string2MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // every JVM has MD5
            throw new IllegalStateException(e);
        }
    }
}
