/*
 * Checked exception carrying only a message that says which storage rule failed.
 */
package de.rendavia.mticket.model.storage;

/**
 * Thrown when a storage name, key or value does not meet the storage rules.
 */
public class StorageValidatorException extends Exception {

    public StorageValidatorException(String message) {
        super(message);
    }
}
