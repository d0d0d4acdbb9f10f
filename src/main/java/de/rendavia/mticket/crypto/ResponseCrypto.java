/*
 * A thin front for static response bodies. getKey and decrypt pass straight through to
 * CryptoUtils, so these bodies use the same derived key and the same IV-plus-CBC layout as the
 * other content files. toText then reads the plain bytes as UTF-8.
 */
package de.rendavia.mticket.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

/**
 * Decrypts the bodies of static responses. They are encrypted like the other content files, so
 * this uses {@link CryptoUtils}.
 */
public final class ResponseCrypto {

    private ResponseCrypto() {
    }

    /**
     * The key of the static responses of the active backend.
     */
    public static SecretKey getKey() {
        return CryptoUtils.getKey();
    }

    /**
     * The plain body, or null if body does not decrypt under key.
     */
    public static byte[] decrypt(byte[] body, SecretKey key) {
        return CryptoUtils.decrypt(body, key);
    }

    /**
     * The decrypted body as UTF-8 text. Throws NullPointerException for a body that did not
     * decrypt.
     */
    public static String toText(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
