/*
 * Wraps StreamUtils.readBytes so that an IOException is logged and turned into null.
 */
package de.rendavia.mticket.network;

import de.rendavia.mticket.common.LogCat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream reading for callers that treat an unreadable stream like a missing one.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * All bytes of the stream, or null if reading fails. The stream is not closed.
     */
    public static byte[] readBytes(InputStream in) {
        try {
            return StreamUtils.readBytes(in);
        } catch (IOException e) {
            LogCat.stackTrace("NetworkUtils", e);
            // Null here marks a failed read, whereas a null stream gives an empty array from
            // StreamUtils.
            return null;
        }
    }
}
