/*
 * Reads an InputStream to its end, as bytes or as UTF-8 text; readToString builds on readBytes.
 */
package de.rendavia.mticket.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads response streams to their end. The stream is not closed; the caller closes it.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * All bytes up to the end of the stream; an empty array for a null stream (a response without
     * a body).
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream. Each chunk is written with its own
            // length, since it may fill the buffer only partly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }

    /**
     * The stream's content as UTF-8 text; null for a null stream (a response without a body).
     */
    public static String readToString(InputStream in) throws IOException {
        // The check is made here because readBytes would give an empty array; this way callers can
        // tell a missing body (null) from an empty one ("").
        if (in == null) {
            return null;
        }
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }
}
