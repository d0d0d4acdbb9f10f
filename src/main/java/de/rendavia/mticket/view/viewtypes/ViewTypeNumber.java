/*
 * Sets up a text input row for numbers by giving its holder the number input class. It then
 * registers this view type with that holder.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.InputType;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

public class ViewTypeNumber extends InputViewType {

    public ViewTypeNumber(FormField parent) {
        super(parent);
    }

    @Override
    protected void configureView(TextInputViewHolder holder, ProductField productField) {
        holder.setValueInputType(InputType.TYPE_CLASS_NUMBER);
        holder.setViewType(this);
    }

}
