/*
 * Describes one action attached to an error: a label, a type string and an optional key-value
 * content map, passed around as a Parcelable. writeToParcel writes the label, then the type, then
 * a size marker where -1 stands for a null map, and then the map itself. The parcel constructor
 * reads in that same order and restores null when the marker is negative.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.ContentMap;

import java.util.HashMap;

public class ErrorAction implements Parcelable {

    public static final Parcelable.Creator<ErrorAction> CREATOR = new ErrorActionCreator();

    private String label;
    private String type;
    private ContentMap content;

    // ===========================================================================
    // region Own methods
    // ===========================================================================

    public ErrorAction() {
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    /**
     * Gets the `content` of an action.
     *
     * @return the content, may be null
     */
    public HashMap<String, Object> getContent() {
        return this.content;
    }

    // endregion

    // ===========================================================================
    // region Parcelable implementation
    // ===========================================================================

    public ErrorAction(Parcel in) {
        this.label = in.readString();
        this.type = in.readString();

        // Only the sign of this value is used; the entry count comes from readMap itself, which
        // reads the size that writeMap stored.
        int contentSize = in.readInt();
        if (contentSize < 0) {
            this.content = null;
        } else {
            this.content = new ContentMap();
            in.readMap(this.content, ErrorAction.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.type);

        if (this.content == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.content.size());
            dest.writeMap(this.content);
        }
    }

    // endregion
}
