/*
 * Stateless static helpers; neither changes the array it reads.
 */
package com.example.pricetag.utils;

import java.nio.charset.StandardCharsets;

/**
 * Turns the bytes that go to and come from the tag into text for the log.
 */
public class ByteUtils {
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0 to 255, so byte -1 prints as ff and every byte is exactly two
            // digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Decodes the first len bytes as UTF-8. */
    public static String bytesToUtf8(byte[] bytes, int len) {
        // A len above bytes.length throws IndexOutOfBoundsException.
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }
}
