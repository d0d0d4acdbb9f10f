package de.rendavia.mticket.model.manifest;

/**
 * A form field that follows the count selected in a ManifestItem it is linked to.
 */
public interface ManifestEntry {

    /**
     * Tells the field the count selected in the linked field. Fields without counted choices
     * ignore it.
     */
    default void setSelectedCount(int count) {
    }
}
