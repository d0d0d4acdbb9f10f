/*
 * Text input field that shows its label only when it contains a visible character, binds the input
 * through the base class, and attaches FocusOutListener so whitespace is stripped when focus
 * leaves.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.TextUtils;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

public class TextFieldViewType extends InputViewType {

    public TextFieldViewType(FormField owner) {
        super(owner);
    }

    @Override
    protected void bindValue(final TextInputViewHolder holder, ProductField productField) {
        if ((productField.getLabel() != null) && TextUtils.isGraphic(productField.getLabel())) {
            holder.setLabelText(productField.getLabel());
        }

        bindInput(holder, productField);

        holder.getValue().setOnFocusChangeListener(new FocusOutListener(this, holder));
    }


}
