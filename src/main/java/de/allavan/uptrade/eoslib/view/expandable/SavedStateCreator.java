/*
 * Parcelable creator exposed as SavedState.CREATOR. The platform uses it to rebuild a SavedState
 * from a parcel through the Parcel constructor, which reads the fields in the order writeToParcel
 * wrote them, and to allocate typed arrays of SavedState.
 */
package de.allavan.uptrade.eoslib.view.expandable;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<ExpandableNoseListView.SavedState> {

    @Override
    public final ExpandableNoseListView.SavedState[] newArray(final int size) {
        return new ExpandableNoseListView.SavedState[size];
    }

    @Override
    public final ExpandableNoseListView.SavedState createFromParcel(final Parcel source) {
        return new ExpandableNoseListView.SavedState(source);
    }

}
