/*
 * A Robolectric test writes two batches of rows for the same storage name through
 * StoragePeer.saveAll, converting each Storage with StorageUtil.toRows, and reads single items and
 * the whole storage back. The second batch carries one entry older than the stored one, one with
 * an equal timestamp and one new key. The asserts show which of them replace the stored values.
 */
package de.rendavia.mticket.peer.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoragePeerTest {

    /** Values fetched from the server replace stored ones only when they are not older. */
    @Test
    public void storedValueKeepsTheNewerUpdatedAt() {
        StoragePeer peer = new StoragePeer(DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()));
        peer.saveAll(StorageUtil.toRows(new Storage("places", Arrays.asList(
                new StorageItem("home", "Ulm Hbf", "2026-12-01 10:00:00"),
                new StorageItem("work", "Neu-Ulm", "2026-12-01 10:00:00")))));

        // home comes with an older timestamp and keeps its first value. work has the same
        // timestamp and takes the new value, so an equal timestamp counts as not older. gym is new
        // and is added, which gives three items.
        peer.saveAll(StorageUtil.toRows(new Storage("places", Arrays.asList(
                new StorageItem("home", "Blaustein", "2026-11-30 09:00:00"),
                new StorageItem("work", "Senden", "2026-12-01 10:00:00"),
                new StorageItem("gym", "Wiblingen", "2026-12-02 08:00:00")))));

        assertEquals(new StorageItem("home", "Ulm Hbf", "2026-12-01 10:00:00"), peer.getStorageItem("places", "home"));
        assertEquals("Senden", peer.getStorageItem("places", "work").getValue());
        assertEquals(3, peer.getStorage("places").getStorageItems().size());
        // A key that exists under places yields null when asked for under a storage name that was
        // never written.
        assertNull(peer.getStorageItem("other", "home"));
    }
}
