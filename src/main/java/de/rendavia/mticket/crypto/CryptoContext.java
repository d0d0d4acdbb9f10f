package de.rendavia.mticket.crypto;

import android.content.Context;

import de.rendavia.mticket.model.manifest.HtaccessEntry;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key under which {@link CipherUtil} encrypts a stored value. The key is the HMAC-SHA256 of
 * the text that names what the value belongs to, under the app's own random secret, so the same
 * owner always yields the same key and no one can work it out from the stored names alone.
 */
public class CryptoContext {

    private static final String SECRET_FILE = "cipher_secret";
    private static final int SECRET_LENGTH = 32;

    private static byte[] secret;

    private final SecretKey key;

    /**
     * Key of the credentials of an htaccess entry, from its protocol, port, host and realm (the
     * fields that are stored in plain text next to them). The id is left out, because it is not
     * known yet when a new entry is first stored.
     */
    public CryptoContext(Context context, HtaccessEntry entry) {
        this(context, "htaccess|" + entry.getProtocol() + "|" + entry.getPort() + "|" + entry.getHost() + "|" + entry.getRealm());
    }

    protected CryptoContext(Context context, String owner) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret(context), "HmacSHA256"));
            this.key = new SecretKeySpec(mac.doFinal(owner.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 not available", e);
        }
    }

    SecretKey getKey() {
        return key;
    }

    /**
     * The app's secret: random bytes made on first use and kept in the app's files that are not
     * backed up.
     */
    private static synchronized byte[] secret(Context context) {
        if (secret == null) {
            File file = new File(context.getNoBackupFilesDir(), SECRET_FILE);
            byte[] bytes = new byte[SECRET_LENGTH];
            try {
                if (file.length() == SECRET_LENGTH) {
                    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                        in.readFully(bytes);
                    }
                } else {
                    new SecureRandom().nextBytes(bytes);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cipher secret not available", e);
            }
            secret = bytes;
        }
        return secret;
    }
}
