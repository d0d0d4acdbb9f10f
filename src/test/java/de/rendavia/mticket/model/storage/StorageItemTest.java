/*
 * Robolectric test that a StorageItem survives a round trip through a parcelled Bundle unchanged,
 * and that the updated-at timestamp counts in its equality.
 */
package de.rendavia.mticket.model.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageItemTest {

    @Test
    public void parcelKeepsKeyValueAndTimestamp() {
        StorageItem item = new StorageItem("home", "Ulm Hbf", "2026-12-01 10:00:00");
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);

        // The Bundle is written into a fresh Parcel, which is then rewound to position 0, because
        // reading starts at the current data position.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // The read Bundle needs StorageItem's class loader, so that getParcelable can find the
        // item's creator.
        read.setClassLoader(StorageItem.class.getClassLoader());
        parcel.recycle();

        StorageItem back = read.getParcelable("item");
        assertEquals(item, back);
        assertEquals("2026-12-01 10:00:00", back.getUpdatedAt());
        // the timestamp takes part in equality
        assertNotEquals(item, new StorageItem("home", "Ulm Hbf", "2026-12-02 10:00:00"));
    }
}
