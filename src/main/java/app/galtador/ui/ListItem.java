/*
 * Base type for how a journey part is made; the plain class stands for walking, with the walk
 * icon, Vehicle.NULL and no switch title, and subclasses override these hooks. The owner is never
 * parcelled: writeToParcel writes nothing, the Parcel constructor sets owner to null, and CREATOR
 * always rebuilds a plain ListItem.
 */
package app.galtador.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * How a part of a journey is made. A plain item is a walk; a {@link LineItem} rides a line and a
 * {@link VehicleItem} uses a vehicle.
 */
public class ListItem implements Parcelable {

    private final transient Owner owner;

    public ListItem(Owner owner) {
        this.owner = owner;
    }

    public ListItem(Parcel parcel) {
        this.owner = null;
    }

    public Vehicle getVehicle() {
        return Vehicle.NULL;
    }

    /**
     * The title of a change onto this item; null where the item has none.
     */
    public String getSwitchTitle(int switchCount, Resources resources) {
        return null;
    }

    public Drawable createDrawable(int iconSize, boolean border) {
        return ContextCompat.getDrawable(EosApplication.getInstance(), R.drawable.ic_line_walk);
    }

    public boolean isDisabled() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Items are equal when they have the same class; the owner is not compared, so all plain
        // walk items are equal.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // Matches equals, since every instance of one class gets the same hash.
        return getClass().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel source) {
            return new ListItem(source);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };
}
