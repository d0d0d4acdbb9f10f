/*
 * Derives a 256-bit AES key from an owner text with SHA-256, so anyone who builds the same text
 * gets the same key. The htaccess constructor composes that text from an entry's fields, and
 * subclasses pass their own owner text through the protected constructor. Only classes in this
 * package can read the key.
 */
package de.rendavia.mticket.crypto;

import de.rendavia.mticket.model.manifest.HtaccessEntry;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key under which {@link CipherUtil} encrypts a stored value. The key is the SHA-256 of the
 * text that names what the value belongs to, so the same owner always yields the same key.
 */
public class CryptoContext {

    private final SecretKey key;

    /**
     * Key of the credentials of an htaccess entry, from its protocol, port, host and realm (the
     * fields that are stored in plain text next to them). The id is left out, because it is not
     * known yet when a new entry is first stored.
     */
    public CryptoContext(HtaccessEntry entry) {
        // A change to any of these four fields changes the key, so credentials stored under the
        // old values no longer decrypt.
        this("htaccess|" + entry.getProtocol() + "|" + entry.getPort() + "|" + entry.getHost() + "|" + entry.getRealm());
    }

    protected CryptoContext(String owner) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(owner.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    SecretKey getKey() {
        return key;
    }
}
