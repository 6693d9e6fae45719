// Stand-in for the Telink BLE mesh SDK (no registry serves it): strings to fixed-length bytes and back.
package com.telink.util;

import java.nio.charset.StandardCharsets;

public class Strings {

    /** The string's UTF-8 bytes, padded with zeros or cut to the given length. */
    public static byte[] stringToBytes(String str, int length) {
        byte[] bytes = new byte[length];
        byte[] source = str.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(source, 0, bytes, 0, Math.min(length, source.length));
        return bytes;
    }

    /** The bytes as UTF-8, without the zero padding. */
    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }
}
