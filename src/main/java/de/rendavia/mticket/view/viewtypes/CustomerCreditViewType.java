/*
 * Display field that takes its content from the product field's "value" property instead of
 * "text", both for the initial value and for the bound view text, and shows it as plain text
 * without HTML handling.
 */
package de.rendavia.mticket.view.viewtypes;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;

public class CustomerCreditViewType extends DisplayTextViewType {
    public CustomerCreditViewType(FormField container) {
        super(container);
    }

    @Override
    protected JsonElement getInitialValue() {
        // A missing "value" key yields JsonNull, not the empty string the base class returns for a
        // missing "text".
        if (getProductField().getProperties().has("value")) {
            return getProductField().getProperties().get("value");
        }
        return JsonNull.INSTANCE;
    }

    @Override
    protected void bindText(BaseViewHolder holder, ProductField product) {
        if (product.getProperties().has("value")) {
            JsonElement jsonValue = product.getProperties().get("value");
            if (jsonValue != null) {
                LogCat.v("ViewTypeCustomerCredit", "Value: " + jsonValue);
                holder.setValueText(jsonValue.getAsString());
                // hastext is set only when a value was bound, so the base class's applyVisibility
                // can hide the value row otherwise.
                this.hastext = true;
            }
        }
    }
}
