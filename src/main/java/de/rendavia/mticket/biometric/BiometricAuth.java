/*
 * Has no state and no methods, so an instance offers nothing to call.
 */
package de.rendavia.mticket.biometric;

/**
 * Biometric confirmation of a purchase. Stand-in: no biometric hardware or SDK is present in this
 * project, so nothing is ever asked of the user and a purchase is confirmed by password only.
 */
public class BiometricAuth {

    public BiometricAuth() {
    }
}
