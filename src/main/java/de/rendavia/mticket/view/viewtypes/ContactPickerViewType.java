/*
 * Draws a row with a contact icon and a fixed text in place of the field's label, and turns a tap
 * on it into a request to the hosting fragment to show the contact picker. The row holds no value
 * of its own and writes nothing into the request JSON.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.PlainViewHolder;
import app.galtador.ui.R;

/**
 * Clickable row with a contact icon and a fixed label that asks the host to show the contact
 * picker.
 */
public class ContactPickerViewType extends FieldViewType {
    public ContactPickerViewType(FormField container) {
        // The one-argument constructor makes the row clickable, so bind sends taps to
        // onItemClicked.
        super(container);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField product) {
        View wrapper = inflater.inflate(
                R.layout.tickeos_layoutfield_display_icon, getFormField(), false);
        ImageView icon = wrapper.findViewById(R.id.img_icon);
        icon.setImageResource(R.drawable.tickeos_ic_fillwithcontactdata);

        // The label is fixed text from resources, not the definition's label.
        TextView label = wrapper.findViewById(R.id.tickeos_layout_field_label);

        label.setText(R.string.tickeos_fillwithcontact);

        // A plain holder is used because the row carries no value.
        return new PlainViewHolder((ViewGroup) wrapper);
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {
        getHost().showContactPicker();
    }

    /**
     * This row never adds anything to the JSON.
     */
    @Override
    public void addToJson(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {

    }
}
