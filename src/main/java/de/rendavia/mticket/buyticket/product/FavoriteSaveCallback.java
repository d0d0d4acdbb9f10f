package de.rendavia.mticket.buyticket.product;

/**
 * Told how saving a favourite through the favourite name dialog ended.
 */
public interface FavoriteSaveCallback {

    /**
     * @param status 0 on error, 1 when saved, 2 when the name already exists
     */
    void onSaveResult(Integer status);

    /**
     * The name dialog was closed without saving.
     */
    void onCancelled();
}
