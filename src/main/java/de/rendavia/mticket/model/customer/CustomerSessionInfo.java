/*
 * Customer form state that is read from JSON by Gson, by field name, and passed between Android
 * components as a Parcelable. Gson fills layout_blocks and auth_required, while loggedIn is
 * transient, so Gson skips it even though the parcel carries it. The parcel holds a marker byte
 * with the optional list, then two boolean bytes, and the Parcel constructor must read them in the
 * same order writeToParcel writes them.
 */
package de.rendavia.mticket.model.customer;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.product.LayoutBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer form of the current session: its layout blocks and whether the server requires
 * authentication for it. loggedIn is set from the local session, not from JSON.
 */
public class CustomerSessionInfo implements Parcelable {

    public static final Parcelable.Creator<CustomerSessionInfo> CREATOR = new Parcelable.Creator<CustomerSessionInfo>() {
        @Override
        public CustomerSessionInfo createFromParcel(Parcel in) {
            return new CustomerSessionInfo(in);
        }

        @Override
        public CustomerSessionInfo[] newArray(int size) {
            return new CustomerSessionInfo[size];
        }
    };

    /**
     * Null when the JSON lacks the key; the parcel keeps null apart from an empty list.
     */
    private List<LayoutBlock> layout_blocks;
    private boolean auth_required;
    /**
     * Being transient keeps it out of Gson reading and writing; only setLoggedIn and the parcel
     * set it.
     */
    private transient boolean loggedIn;

    public CustomerSessionInfo() {
    }

    /**
     * Customer form made of the customer blocks a cart price or buy answer asks for.
     */
    public CustomerSessionInfo(List<LayoutBlock> layoutBlocks) {
        this.layout_blocks = layoutBlocks;
    }

    protected CustomerSessionInfo(Parcel in) {
        // Marker 1 means writeToParcel wrote a list; on 0 the list stays null instead of becoming
        // empty.
        if (in.readByte() == 1) {
            layout_blocks = new ArrayList<>();
            in.readList(layout_blocks, LayoutBlock.class.getClassLoader());
        }
        // Each boolean travels as one byte: 0 is false and any other value is true.
        auth_required = in.readByte() != 0;
        loggedIn = in.readByte() != 0;
    }

    public List<LayoutBlock> getLayoutBlocks() {
        return layout_blocks;
    }

    public boolean isAuthRequired() {
        return auth_required;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker byte lets the reader restore null instead of an empty list.
        if (layout_blocks == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(layout_blocks);
        }
        dest.writeByte((byte) (auth_required ? 1 : 0));
        dest.writeByte((byte) (loggedIn ? 1 : 0));
    }
}
