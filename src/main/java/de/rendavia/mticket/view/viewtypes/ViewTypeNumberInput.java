/*
 * Sets up a text input row with the number input class and registers this view type with the
 * holder, which links the holder back to it.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.InputType;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

/**
 * Handles number inputs.
 * Functionality is like ViewTypeNumber.
 */
public class ViewTypeNumberInput extends InputViewType {

    public ViewTypeNumberInput(FormField parent) {
        super(parent);
    }

    @Override
    protected void configureView(TextInputViewHolder holder, ProductField productField) {
        // TYPE_CLASS_NUMBER without the signed or decimal flags offers no minus sign or decimal
        // point.
        holder.setValueInputType(InputType.TYPE_CLASS_NUMBER);
        holder.setViewType(this);
    }

}
