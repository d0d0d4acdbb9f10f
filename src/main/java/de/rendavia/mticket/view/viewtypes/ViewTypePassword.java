/*
 * Sets up a text input row as masked password entry with a toggle to reveal the text. It then
 * registers this view type with the holder.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.InputType;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

/**
 * Handles password input fields.
 */
public class ViewTypePassword extends InputViewType {

    public ViewTypePassword(FormField parent) {
        super(parent);
    }

    @Override
    protected void configureView(TextInputViewHolder holder, ProductField productField) {
        holder.getInputLayout().setPasswordVisibilityToggleEnabled(true);
        // The class and the variation are combined with a bitwise or. The password variation masks
        // the typed characters.
        holder.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        holder.setViewType(this);
    }

}
