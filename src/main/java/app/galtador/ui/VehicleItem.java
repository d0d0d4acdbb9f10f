/*
 * List item that wraps a Vehicle; subclasses supply only an icon key, and the drawable is loaded
 * from ImageLoader by that key. equals and hashCode extend the parent's with the vehicle, and the
 * Parcel form appends the vehicle after the parent's data.
 */
package app.galtador.ui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

public abstract class VehicleItem extends ListItem {

    private Vehicle vehicle;

    public VehicleItem() {
        // Both no-argument paths pass a null Owner to the parent.
        this((byte) 0);
    }

    public VehicleItem(byte b) {
        super((Owner) null);
    }

    @Override
    public final Vehicle getVehicle() {
        return (this.vehicle != null) ? this.vehicle : Vehicle.NULL;
    }

    @Override
    public final String getSwitchTitle(int switchCount, Resources resources) {
        return resources.getString(R.string.PersonalTimetable_graphicoverview_title_switchh);
    }

    @Override
    public final Drawable createDrawable(int iconSize, boolean border) {
        // iconSize is not used; the border flag selects the icon key.
        return new BitmapDrawable(ImageLoader.getInstance().load(getIconKey(border)));
    }

    @Override
    public final boolean isDisabled() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    protected abstract String getIconKey(boolean border);

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!super.equals(obj))
            return false;
        VehicleItem other = (VehicleItem) obj;
        if (!ObjectUtils.equal(this.vehicle, other.vehicle))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Adds the vehicle to the parent's hash in the same way equals adds it to the parent's
        // comparison, so equal items hash alike.
        result = prime * result + ((this.vehicle == null) ? 0 : this.vehicle.hashCode());
        return result;
    }

    public VehicleItem(Parcel parcel) {
        super(parcel);
        // Read after the parent's data, in writeToParcel's order; a null vehicle written there
        // reads back as null, which getVehicle turns into Vehicle.NULL.
        this.vehicle = (Vehicle) parcel.readParcelable(Vehicle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vehicle, flags);
    }
}
