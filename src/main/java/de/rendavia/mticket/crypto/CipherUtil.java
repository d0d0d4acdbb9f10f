/*
 * Seals and opens stored strings with AES/GCM under the key of a CryptoContext. encrypt draws a
 * fresh random 12-byte nonce on each call, puts it in front of the cipher text and Base64-encodes
 * the whole. decrypt splits the same layout back apart. Because the nonce is random, encrypting
 * one value twice gives different strings. Both sides must use the same context, or decrypt yields
 * null.
 */
package de.rendavia.mticket.crypto;

import android.util.Base64;

import de.rendavia.mticket.common.LogCat;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts values that are stored on the device (preferences, htaccess credentials). A stored
 * value is Base64 of a random 12 byte nonce followed by the AES/GCM cipher text.
 */
public final class CipherUtil {

    private static final String TAG = "CipherUtil";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    /**
     * 128 bits is GCM's full tag length; doFinal appends the tag to the cipher text, so it travels
     * inside the stored bytes.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CipherUtil() {
    }

    /**
     * The encrypted form of value under the context's key; null stays null.
     */
    public static String encrypt(String value, CryptoContext context) {
        if (value == null) {
            return null;
        }
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, context.getKey(), new GCMParameterSpec(TAG_BITS, nonce));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // copyOf gives an array of the final length that already holds the nonce; the cipher
            // text is then copied in behind it.
            byte[] stored = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, stored, NONCE_LENGTH, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(TRANSFORMATION + " not available", e);
        }
    }

    /**
     * The plain value of a string made by {@link #encrypt} under the same context; null stays null.
     * A value that does not decrypt under the context's key gives null.
     */
    public static String decrypt(String value, CryptoContext context) {
        if (value == null) {
            return null;
        }
        try {
            byte[] stored = Base64.decode(value, Base64.NO_WRAP);
            // A value no longer than the nonce cannot hold a tag, so it is rejected before the
            // cipher is set up.
            if (stored.length <= NONCE_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, context.getKey(), new GCMParameterSpec(TAG_BITS, stored, 0, NONCE_LENGTH));
            byte[] plain = cipher.doFinal(stored, NONCE_LENGTH, stored.length - NONCE_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogCat.e(TAG, "decrypt: stored value does not decrypt under this key");
            return null;
        }
    }
}
