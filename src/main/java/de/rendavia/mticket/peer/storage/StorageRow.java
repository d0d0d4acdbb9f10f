/*
 * In-memory form of one row of the storage table, holding the update time as a long that is parsed
 * from or formatted to the yyyy-MM-dd HH:mm:ss text used by StorageItem. Constructors that take a
 * text time or a StorageItem fall back to Clock.now() when that time is null.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.model.storage.StorageItem;

class StorageRow {

    String nameAndKey = "";

    String name;
    String key;
    String value;
    long updatedAt;

    public StorageRow(String nameAndKey,
                      String storageName,
                      String key,
                      String value,
                      String updatedAt) {

        // nameAndKey is taken as given here, while the other two constructors compose it from name
        // and key.
        this.nameAndKey = nameAndKey;

        this.name = storageName;
        this.key = key;
        this.value = value;

        if(updatedAt == null) {
            this.updatedAt = Clock.now();
        } else {
            this.updatedAt = StorageUtil.parseDate(updatedAt);
        }
    }

    public StorageItem toStorageItem() {
        return new StorageItem( this.key
                              , this.value
                              , StorageUtil.formatDate(updatedAt));
    }

    public static String composeKey(String storageName, String key) {
        // E.g. storage "tickets" with key "a1" gives "tickets_a1".
        return storageName + "_" + key;
    }

    public StorageRow(String storageName, String key, String value, long updatedAt) {
        this.nameAndKey = composeKey(storageName, key);
        this.name = storageName;
        this.key = key;
        this.value = value;
        this.updatedAt = updatedAt;
    }

    public StorageRow(String storageName, StorageItem item){
        this.nameAndKey = StorageRow.composeKey(storageName, item.getKey());
        this.name = storageName;
        this.key = item.getKey();
        this.value = item.getValue();

        if(item.getUpdatedAt() == null) {
            this.updatedAt = Clock.now();
        } else {
            this.updatedAt = StorageUtil.parseDate(item.getUpdatedAt());
        }
    }
}
