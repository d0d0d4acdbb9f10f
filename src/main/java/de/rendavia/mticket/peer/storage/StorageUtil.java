/*
 * Converts between the text timestamps of StorageItem and epoch milliseconds, and between a
 * Storage and its table rows.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageUtil {

    public static long parseDate(String date) {
        // SimpleDateFormat can be created over an over, need to fix this
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

        try {
            // Returns epoch milliseconds; text that the pattern cannot parse yields 0 instead of
            // an exception.
            return df.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatDate(long time) {
        // SimpleDateFormat can be created over an over, need to fix this
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        // Seconds are the finest unit, so 1500 ms formats and parses back as 1000 ms; both
        // directions use the default time zone.
        return df.format(new java.util.Date(time));
    }

    public static List<StorageRow> toRows(Storage storage) {
        List<StorageRow> rows = new ArrayList<>();
        for(StorageItem item : storage.getStorageItems()) {
            // Each item becomes a row with the composed name_key id; a null updatedAt gets the
            // current time from the row constructor.
            rows.add(new StorageRow(StorageRow.composeKey(storage.getName(), item.getKey()),
                    storage.getName(),
                    item.getKey(),
                    item.getValue(),
                    item.getUpdatedAt()));
        }
        return rows;
    }

    public static StorageItem toStorageItem(StorageRow row){
        return new StorageItem(row.key, row.value, formatDate(row.updatedAt));
    }
}
