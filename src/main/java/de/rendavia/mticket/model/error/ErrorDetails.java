/*
 * Carries an error message together with its list of ErrorAction entries, and can be passed as a
 * Parcelable. The message is parceled first and the action list second. writeList stores each
 * element with its class, so the parcel constructor needs ErrorAction's class loader to rebuild
 * the entries.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class ErrorDetails implements Parcelable {

    public static final Parcelable.Creator<ErrorDetails> CREATOR = new ErrorDetailsCreator();

    private String message;
    private List<ErrorAction> actions;

    // ===========================================================================
    // region Own methods
    // ===========================================================================

    public String getMessage() {
        return this.message;
    }

    public List<ErrorAction> getActions() {
        // Callers get an empty immutable list instead of null when no actions are set, so they can
        // loop over it without a null check but can't add to it.
        return this.actions == null ? Collections.<ErrorAction>emptyList() : this.actions;
    }

    // endregion

    // ===========================================================================
    // region Parcelable implementation
    // ===========================================================================

    public ErrorDetails(Parcel in) {
        this.message = in.readString();
        this.actions = in.readArrayList(ErrorAction.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeList(this.actions);
    }

    // endregion
}
