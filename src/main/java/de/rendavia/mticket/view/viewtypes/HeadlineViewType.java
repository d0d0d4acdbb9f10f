/*
 * Shows a read-only field as a headline: the holder is inflated from the headline layout and gets
 * the label, text and additional info bound, without a visibility step.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

public class HeadlineViewType extends DisplayTextViewType {
    public HeadlineViewType(FormField field) {
        super(field);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        // The view is inflated against the form field but not attached to it.
        TextInputViewHolder holder = new TextInputViewHolder((ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_display_headline, getFormField(), false));
        bindLabel(holder, field);
        bindText(holder, field);
        bindAdditionalInfo(holder, field);
        return holder;
    }
}
