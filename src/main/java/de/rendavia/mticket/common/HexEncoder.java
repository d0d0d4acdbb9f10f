/*
 * Converts bytes to uppercase hexadecimal, two characters per byte, high half first.
 */
package de.rendavia.mticket.common;

public class HexEncoder {
    public static final int NONE = 0;
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] buf) {
        char[] result = new char[(buf.length << 1)];
        for (int i = 0; i < buf.length; i++) {
            // Masking with 255 turns a negative byte into 0–255, so -1 becomes 255 and then "FF".
            int val = buf[i] & 255;
            result[i << 1] = HEX_CHARS[val >>> 4];
            result[(i << 1) + 1] = HEX_CHARS[val & 15];
        }
        return new String(result);
    }
}
