/*
 * Saves which groups are expanded, alongside ExpandableListView's own state. Saving packs one flag
 * per group and the parent state into a SavedState. Restoring reapplies the flags only when the
 * group count still matches, then hands the parent state on. An adapter must be set before saving
 * or restoring, because both read the group count from it.
 */
package de.allavan.uptrade.eoslib.view.expandable;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list view that saves which groups are expanded.
 */
@Deprecated
public class ExpandableNoseListView extends ExpandableListView {

    /**
     * The expanded groups together with the list's own state.
     * @return A state holding one flag per group.
     */
    public Parcelable getViewState() {
        final ExpandableListAdapter adapter = this.getExpandableListAdapter();
        // Example: with three groups where only the first is open, the array is true, false,
        // false.
        final boolean[] savedState = new boolean[adapter.getGroupCount()];
        for (int groupPos = 0; groupPos < adapter.getGroupCount(); groupPos++)
            savedState[groupPos] = this.isGroupExpanded(groupPos);

        // Calls the parent's save directly, since this class's onSaveInstanceState calls back into
        // this method.
        return new SavedState(savedState, super.onSaveInstanceState());
    }

    /**
     * Restore the expansion state.
     * @param state The state array.
     */
    public void setViewState(final Parcelable state) {
        // Goes through onRestoreInstanceState, so the same null and count checks apply.
        this.onRestoreInstanceState(state);
    }

    /**
     * Grab the expanded states.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        return this.getViewState();
    }

    /**
     * Restore the expanded states.
     */
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (null == state)
            return;

        if (state instanceof SavedState) {
            final ExpandableListAdapter adapter = this.getExpandableListAdapter();
            final SavedState savedState = (SavedState) state;

            final int groupCount = adapter.getGroupCount();
            // Example: three saved flags against an adapter now holding four groups changes no
            // group, but the parent state is still restored.
            if (savedState.expandedGroups.length == groupCount)
                for (int groupPos = 0; groupPos < groupCount; groupPos++) {
                    if (savedState.expandedGroups[groupPos])
                        this.expandGroup(groupPos);
                    else
                        this.collapseGroup(groupPos);
                }

            // The parent state is restored after the groups are expanded or collapsed.
            super.onRestoreInstanceState(savedState.superState);
        } else
            super.onRestoreInstanceState(state);
    }

    /**
     * Read and write must keep the same field order: flags first, then the parent state.
     */
    static final class SavedState implements Parcelable {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        final boolean[] expandedGroups;
        final Parcelable superState;

        public SavedState(final boolean[] expandedGroups, final Parcelable superState) {
            this.expandedGroups = expandedGroups;
            this.superState = superState;
        }

        public SavedState(Parcel source) {
            expandedGroups = source.createBooleanArray();
            // Uses this class's loader to rebuild the nested parent state.
            superState = source.readParcelable(getClass().getClassLoader());
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeBooleanArray(expandedGroups);
            dest.writeParcelable(superState, flags);
        }

        @Override
        public final int describeContents() {
            return 0;
        }
    }

    protected ExpandableNoseListView() {
        super(null);
    }
}
