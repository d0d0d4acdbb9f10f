/*
 * A form field that opens a voucher entry screen when tapped and submits its selected key as a
 * voucher code. The holder is the default layout with only the label set. addToJson appends
 * {"code": key} to a JSON array stored under the product field's name. Fields sharing that name
 * therefore add to the same array, and a field with no key adds nothing.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

public class ProductVoucherViewType extends FieldViewType {
    public ProductVoucherViewType(FormField field) {
        super(field);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        // Only the label is bound; no text or value is shown in the holder here.
        BaseViewHolder holder = new TextInputViewHolder((ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_default, getFormField(), false));
        holder.setLabelText(field.getLabel());
        return holder;
    }

    @Override
    public void addToJson(JsonObject json, boolean askForConfirmation, boolean checkForEmptyValue) {
        // A null or empty selected key adds nothing, and no array is created.
        if (getSelectedKey() != null && getSelectedKey().length() > 0) {
            String id = getProductField().getName();
            // Any existing entry under this name is cast to a JsonArray.
            JsonArray array = (JsonArray) json.get(id);
            // The array is created once, on the first call; later calls append to it.
            if (array == null) {
                array = new JsonArray();
                json.add(id, array);
            }
            JsonObject productVoucherJson = new JsonObject();
            productVoucherJson.addProperty("code", getSelectedKey());
            array.add(productVoucherJson);
        }
    }

    @Override
    public void onItemClicked(BaseViewHolder holder) {
        // Focus is cleared from the current view before the voucher screen is pushed over the
        // form.
        View currentFocus = getHost().getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        ProductVoucherFragment fragment = new ProductVoucherFragment();
        // The fragment is told it was opened with origin "direct". The host is its target fragment
        // with request code 10, so it can report back to the host.
        fragment.initArguments().putString("origin", "direct");
        fragment.setTargetFragment(getHost(), 10);
        // Adds the fragment through the host's fragment manager under the tag
        // "ProductVoucherFragment".
        getHost().getEosFragmentManager().addFragment(fragment, null, 0, null, true, "ProductVoucherFragment", -1);
    }
}
