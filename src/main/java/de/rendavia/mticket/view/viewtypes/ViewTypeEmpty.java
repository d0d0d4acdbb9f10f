/*
 * A field type with no view and no value. It creates no holder and ignores clicks, text, values
 * and binding. It writes nothing into request JSON and reports an empty value.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.UnhandledError;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;

public class ViewTypeEmpty extends FieldViewType {

    public ViewTypeEmpty(FormField parent) {
        super(parent);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ProductField productField) {
        return null;
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder) {

    }

    @Override
    public void addToJson(JsonObject json, boolean productFields, boolean summary) {

    }

    @Override
    public UnhandledError updatePrice(PriceError error) {
        // This type shows nothing, so a price error aimed at it is not taken up here. It is passed
        // back wrapped in an UnhandledError for the caller to deal with.
        return new UnhandledError(this, error);
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void setValue(String value) {

    }

    @Override
    protected void bindValue(BaseViewHolder holder, String identifier, int lookup) {

    }

    @Override
    public String getValue() {
        // Always the empty string, never null, whatever was passed to setValue or setText.
        return "";
    }
}
