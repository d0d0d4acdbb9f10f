/*
 * Shared crypto routines: HMAC-MD5 signing and SHA-256 hashing, both as hex, and a symmetric
 * scheme for content files. deriveKey turns a signing key into an AES-128 key, encrypt writes a
 * random 16-byte IV before the AES/CBC cipher text, and decrypt reads that layout back. getKey
 * ties the derivation to whichever backend BackendRegistry reports as active. Every method throws
 * IllegalStateException when an algorithm is not available, except decrypt, which answers null.
 */
package de.rendavia.mticket.crypto;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.HexStringEncoder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures, hashes and the decryption of encrypted content files. Plain Java only, so
 * the stub backend signs and encrypts with the same code.
 */
public final class CryptoUtils {

    private static final String SIGNATURE_ALGORITHM = "HmacMD5";
    private static final String HASH_ALGORITHM = "SHA-256";
    private static final String CONTENT_CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private CryptoUtils() {
    }

    /**
     * HMAC-MD5 of the UTF-8 bytes of value under the UTF-8 bytes of key, as lowercase hex. A null
     * value is signed as "". Compare signatures ignoring case.
     */
    public static String sign(String value, String key) {
        try {
            Mac mac = Mac.getInstance(SIGNATURE_ALGORITHM);
            // key must not be null; the HMAC key is its UTF-8 bytes as they stand, with no hashing
            // first.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), SIGNATURE_ALGORITHM));
            byte[] data = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            return HexStringEncoder.toHexString(mac.doFinal(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(SIGNATURE_ALGORITHM + " not available", e);
        }
    }

    /**
     * SHA-256 of the UTF-8 bytes of value, as lowercase hex. Used where an identifier must not be
     * sent or stored as is, e.g. the device id.
     */
    public static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            // value must not be null here; unlike sign, there is no fallback to the empty string.
            return HexStringEncoder.toHexString(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(HASH_ALGORITHM + " not available", e);
        }
    }

    /**
     * The form in which the device id is sent as Device-Identifier: the same {@link #hash} the
     * native requests send, so the backend sees one identifier per device.
     */
    public static String encode(String deviceId) {
        return hash(deviceId);
    }

    /**
     * Key of the encrypted content files (static responses, template colors): derived from the
     * active backend's signing key, see {@link #deriveKey}.
     */
    public static SecretKey getKey() {
        return deriveKey(BackendRegistry.getActiveBackend().getSigningKey());
    }

    /**
     * The first 16 bytes of the SHA-256 of the signing key, as an AES-128 key. Whoever serves the
     * encrypted content files encrypts with the key this returns for its signing key.
     */
    public static SecretKey deriveKey(String signingKey) {
        try {
            byte[] digest = MessageDigest.getInstance(HASH_ALGORITHM).digest(signingKey.getBytes(StandardCharsets.UTF_8));
            // Keeping 16 of the 32 digest bytes selects AES-128; both sides must cut the digest
            // the same way, or decrypt fails.
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(HASH_ALGORITHM + " not available", e);
        }
    }

    /**
     * Decrypts an encrypted content file: a 16 byte IV followed by the AES/CBC/PKCS5Padding cipher
     * text. Returns null if data is null, too short, or does not decrypt under key.
     */
    public static byte[] decrypt(byte[] data, SecretKey key) {
        // A file of exactly 16 bytes has an IV but no cipher block, so it gives null too.
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CONTENT_CIPHER);
            // The first 16 bytes serve as the IV and the rest as cipher text, which is the layout
            // encrypt produces.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            // A wrong key usually shows up here as a BadPaddingException, which becomes null.
            return null;
        }
    }

    /**
     * Encrypts data the way {@link #decrypt} reads it, with a random IV. Used by whoever serves the
     * encrypted content files.
     */
    public static byte[] encrypt(byte[] data, SecretKey key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes two encryptions of the same data differ.
            new java.security.SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CONTENT_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data);
            // result holds the IV first and then the cipher text copied in behind it.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(CONTENT_CIPHER + " not available", e);
        }
    }

    /**
     * The decrypted bytes as UTF-8 text; null (a file that did not decrypt) gives null.
     */
    public static String bytesToString(byte[] bytes) {
        // Pairs with decrypt, so a failed decryption passes on as null instead of throwing.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
