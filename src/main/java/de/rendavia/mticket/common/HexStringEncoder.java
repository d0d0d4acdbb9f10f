/*
 * Maps each input byte to two entries of HEX_BYTES, high half-byte first, and decodes the result
 * as UTF-8.
 */
package de.rendavia.mticket.common;

import java.io.UnsupportedEncodingException;

public class HexStringEncoder {
    private static final byte[] HEX_BYTES = new byte[]{(byte) 48, (byte) 49, (byte) 50, (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 97, (byte) 98, (byte) 99, (byte) 100, (byte) 101, (byte) 102};

    public static String toHexString(byte[] b) {
        byte[] bytes = new byte[(b.length * 2)];
        int i2 = 0;
        for (byte b2 : b) {
            // After masking, j is 0–255; j >>> 4 picks the high half-byte and j & 15 the low one,
            // each an index from 0 to 15.
            int j = b2 & 255;
            // i2 is the write position and advances by two for each input byte.
            int i3 = i2 + 1;
            bytes[i2] = HEX_BYTES[j >>> 4];
            i2 = i3 + 1;
            bytes[i3] = HEX_BYTES[j & 15];
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogCat.stackTrace("ConvertUtils", e.getMessage(), e);
            return null;
        }
    }
}
