package de.rendavia.mticket.model.manifest;

/**
 * A form field with counted choices; the ManifestEntry fields linked to it are told the count of
 * each selected choice.
 */
public interface ManifestItem {

    /**
     * Links a field. Returns false if it was not added (null, this field, or already linked).
     */
    boolean addListener(ManifestEntry listener);
}
