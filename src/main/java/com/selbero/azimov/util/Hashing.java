package com.selbero.azimov.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes for keys and file names, HMAC signatures, and lenient number parsing.
 */
public class Hashing {

    /**
     * @return the MD5 of the text as 32 lower-case hex digits
     */
    public static String hash(final String text) {
        return toHex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] sha256(final byte[] data) {
        return digest("SHA-256", data);
    }

    /**
     * @param key       the secret key text
     * @param data      the text to sign
     * @param algorithm the Mac algorithm, e.g. "HmacSHA256"
     * @return the signature as lower-case hex digits
     */
    public static String hmac(final String key, final String data, final String algorithm)
            throws NoSuchAlgorithmException, InvalidKeyException {
        final Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the parsed number, or defaultValue for null or text that is not an int
     */
    public static int parseInt(final String value, final int defaultValue) {
        final Integer parsed = parseOrDefault(value, (Integer) null);
        return parsed == null ? defaultValue : parsed;
    }

    /**
     * @return the parsed number, or defaultValue for null or text that is not a long
     */
    public static Long parseLong(final String value, final Long defaultValue) {
        return parseOrDefault(value, defaultValue);
    }

    public static Integer parseOrDefault(final String value, final Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Long parseOrDefault(final String value, final Long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Double parseOrDefault(final String value, final Double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static byte[] digest(final String algorithm, final byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-256 are part of every Java platform.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(final byte[] bytes) {
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
