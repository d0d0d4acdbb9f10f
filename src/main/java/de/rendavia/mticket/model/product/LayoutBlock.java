package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import de.rendavia.mticket.common.GsonProvider;

import java.util.List;

/**
 * One block of a form layout: a list of fields shown together.
 */
public class LayoutBlock implements Parcelable {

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
        if (fields != null) {
            for (ProductField field : fields) {
                if (field != null && name.equals(field.getName())) {
                    return field;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A block travels as its JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.getGson().toJson(this));
    }

    public static final Parcelable.Creator<LayoutBlock> CREATOR = new Parcelable.Creator<LayoutBlock>() {
        @Override
        public LayoutBlock createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(in.readString(), LayoutBlock.class);
        }

        @Override
        public LayoutBlock[] newArray(int size) {
            return new LayoutBlock[size];
        }
    };
}
