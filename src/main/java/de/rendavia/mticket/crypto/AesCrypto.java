/*
 * Offers a decrypt entry for the licence data that never returns a value: every call ends in
 * MissingLicenseException, whatever data and key it is given.
 */
package de.rendavia.mticket.crypto;

import de.rendavia.mticket.MissingLicenseException;

import javax.crypto.SecretKey;

/**
 * The decoder of the licence (raw resource parsed_licenses, which holds the backend
 * configuration). The licence data and its key are not part of this project, so this decoder
 * refuses: every call throws {@link MissingLicenseException}, and the library's start ends there.
 * Tests hand BackendRegistry their own backend instead.
 */
public final class AesCrypto {

    private AesCrypto() {
    }

    /**
     * Always throws: the licence data and its key are not part of this project.
     */
    public static byte[] decrypt(byte[] data, SecretKey key) {
        throw new MissingLicenseException("Backend configuration (the licence data and its key are not part of this project)");
    }
}
