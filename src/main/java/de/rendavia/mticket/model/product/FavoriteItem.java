/*
 * Holds one saved favourite as plain fields, filled either from FavoriteDao rows or from a Parcel.
 * Several accessor pairs are aliases over one field: setCartPrice and setFieldValues both write
 * fieldValues, getDescription and setDescription reach fieldSummary, and getNextAction and
 * getTicketAction share ticketAction. getCartProduct turns the stored JSON back into a CartProduct
 * on demand. The Parcel constructor and writeToParcel must keep the same field order, because a
 * Parcel carries no field names.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.ticket.action.TicketAction;

/**
 * A product the user saved under a name, as FavoriteDao stores it. The field values are the
 * cart product JSON of the saved form, the field summary the JSON of its description. Favourites
 * saved from a ticket carry the ticket's action instead.
 */
public class FavoriteItem implements Parcelable {

    /**
     * -1 until the row is stored; FavoriteDao then lets the database pick the id.
     */
    private int id = -1;
    private String backendKey;
    private String name;
    private ProductIdentifier productIdentifier;
    private String productRef;
    private String productPath;
    private String fieldValues;
    private String fieldSummary;
    private TicketAction ticketAction;

    public FavoriteItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, two strings, the identifier, four
     * strings, then the action. Reordering either side shifts every later value.
     */
    protected FavoriteItem(Parcel in) {
        id = in.readInt();
        backendKey = in.readString();
        name = in.readString();
        // The class loader of the nested type is passed so the nested object can be rebuilt; a
        // null that was written for it comes back as null.
        productIdentifier = in.readParcelable(ProductIdentifier.class.getClassLoader());
        productRef = in.readString();
        productPath = in.readString();
        fieldValues = in.readString();
        fieldSummary = in.readString();
        ticketAction = in.readParcelable(TicketAction.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getProductRef() {
        return productRef;
    }

    public void setProductRef(String productRef) {
        this.productRef = productRef;
    }

    public String getProductPath() {
        return productPath;
    }

    public void setProductPath(String productPath) {
        this.productPath = productPath;
    }

    public String getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(String fieldValues) {
        this.fieldValues = fieldValues;
    }

    /**
     * Sets the cart product JSON, which is stored as the field values.
     */
    public void setCartPrice(String cartPriceJson) {
        // Writes the same field as setFieldValues, so whichever of the two is called last wins.
        this.fieldValues = cartPriceJson;
    }

    public String getFieldSummary() {
        return fieldSummary;
    }

    public void setFieldSummary(String fieldSummary) {
        this.fieldSummary = fieldSummary;
    }

    /**
     * The description JSON, stored as the field summary.
     */
    public String getDescription() {
        return fieldSummary;
    }

    /**
     * Sets the description JSON, which is stored as the field summary.
     */
    public void setDescription(String descriptionJson) {
        this.fieldSummary = descriptionJson;
    }

    /**
     * Same field as getTicketAction, so setting it through either name replaces the value seen
     * through the other.
     */
    public TicketAction getNextAction() {
        return ticketAction;
    }

    public void setNextAction(TicketAction nextAction) {
        this.ticketAction = nextAction;
    }

    public TicketAction getTicketAction() {
        return ticketAction;
    }

    public void setTicketAction(TicketAction ticketAction) {
        this.ticketAction = ticketAction;
    }

    /**
     * The saved form values: parsed from the field values, else those of the ticket action, else
     * null.
     */
    public CartProduct getCartProduct() {
        // Parsed afresh on each call, so each call returns a new CartProduct and edits to it are
        // not written back into fieldValues. When fieldValues is set, the ticket action is ignored
        // even if one is present.
        if (fieldValues != null) {
            return GsonProvider.getGson().fromJson(fieldValues, CartProduct.class);
        }
        // Reached only when fieldValues is null; a favourite with neither value gives null.
        return ticketAction != null ? ticketAction.getCartProduct() : null;
    }

    /**
     * A favourite holds only the identifier of its product, never the product itself, so the
     * product always has to be loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeString(backendKey);
        dest.writeString(name);
        dest.writeParcelable(productIdentifier, flags);
        dest.writeString(productRef);
        dest.writeString(productPath);
        dest.writeString(fieldValues);
        dest.writeString(fieldSummary);
        dest.writeParcelable(ticketAction, flags);
    }

    /**
     * Android rebuilds favourites from a Parcel through this creator; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<FavoriteItem> CREATOR = new Parcelable.Creator<FavoriteItem>() {
        @Override
        public FavoriteItem createFromParcel(Parcel in) {
            return new FavoriteItem(in);
        }

        @Override
        public FavoriteItem[] newArray(int size) {
            return new FavoriteItem[size];
        }
    };
}
