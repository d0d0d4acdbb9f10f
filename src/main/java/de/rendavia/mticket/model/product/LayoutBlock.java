/*
 * Wraps the ProductField list of one form block and finds a field by its identifier, which is what
 * getName returns; Parcel handling is left to JsonParcelable.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.model.JsonParcelable;

import java.util.List;

/**
 * One block of a form layout: a list of fields shown together.
 */
public class LayoutBlock extends JsonParcelable {

    @SerializedName("fields")
    private List<ProductField> fields;

    public LayoutBlock() {
    }

    public List<ProductField> getFields() {
        return fields;
    }

    public void setFields(List<ProductField> fields) {
        this.fields = fields;
    }

    /**
     * The first field with this name, or null.
     */
    public ProductField getField(String name) {
        // A null list gives null and null entries are skipped. A null name throws as soon as a
        // non-null field is reached, because name.equals is called on it.
        if (fields != null) {
            for (ProductField field : fields) {
                if (field != null && name.equals(field.getName())) {
                    return field;
                }
            }
        }
        return null;
    }

    public static final Parcelable.Creator<LayoutBlock> CREATOR = new JsonParcelable.Creator<>(LayoutBlock.class);
}
