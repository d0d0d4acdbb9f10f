/*
 * Identifies a form field by product identifier, block name and field name. As a FieldDefinition
 * it can be passed to FieldHandler.findField, and as a Parcelable it can be written into a Parcel
 * or Intent. equals and hashCode both cover all three parts and treat null parts as equal to null.
 */
package de.rendavia.mticket.view;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.SqlUtils;
import de.rendavia.mticket.model.price.FieldDefinition;
import de.rendavia.mticket.model.product.ProductIdentifier;

public class FieldIdentifier implements Parcelable, FieldDefinition {
    /**
     * Required by Parcelable. FieldIdentifierCreator rebuilds instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FieldIdentifier> CREATOR = new FieldIdentifierCreator();
    private final String block;
    private final String field;
    private ProductIdentifier product;

    public FieldIdentifier(ProductIdentifier product2, String block2, String field2) {
        this.product = product2;
        this.block = block2;
        this.field = field2;
    }

    @Override
    public String getField() {
        return this.field;
    }

    @Override
    public String getBlock() {
        return this.block;
    }

    /**
     * Two identifiers are equal when product, block and field all match. A null part matches only
     * null, and instances of subclasses are accepted by the instanceof check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldIdentifier)) {
            return false;
        }
        FieldIdentifier that = (FieldIdentifier) o;
        ProductIdentifier productIdentifier = this.product;
        if (productIdentifier != null ? !productIdentifier.equals(that.product) : that.product != null) {
            return false;
        }
        String str = this.block;
        if (str != null ? !str.equals(that.block) : that.block != null) {
            return false;
        }
        String str2 = this.field;
        String str3 = that.field;
        return str2 != null ? str2.equals(str3) : str3 == null;
    }

    @Override
    public ProductIdentifier getProductIdentifier() {
        return this.product;
    }

    /**
     * Computes 31 × (31 × hash(product) + hash(block)) + hash(field), where null parts count as 0.
     * Example: null product, null block and field "a" give 97.
     */
    @Override
    public int hashCode() {
        ProductIdentifier productIdentifier = this.product;
        int fieldHash = 0;
        int hashCode = (productIdentifier != null ? productIdentifier.hashCode() : 0) * 31;
        String str = this.block;
        int result = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.field;
        if (str2 != null) {
            fieldHash = str2.hashCode();
        }
        return result + fieldHash;
    }

    @Override
    public String toString() {
        return SqlUtils.concat(new StringBuilder("FieldIdentifier{productIdentifier=").append(this.product).append(" block=").append(this.block).append(" field="), this.field, "}");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order of product, block and field must match the read order in the Parcel
     * constructor. Changing only one of the two would mix up the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.product, flags);
        dest.writeString(this.block);
        dest.writeString(this.field);
    }

    public FieldIdentifier(Parcel in) {
        // ProductIdentifier's class loader is passed so that readParcelable can find that class.
        this.product = (ProductIdentifier) in.readParcelable(ProductIdentifier.class.getClassLoader());
        this.block = in.readString();
        this.field = in.readString();
    }
}
