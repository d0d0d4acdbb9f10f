/*
 * Shows a read-only field in the default field layout: the inflated holder gets the label and text
 * bound, and its visibility applied.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

public class DefaultDisplayViewType extends DisplayTextViewType {
    public DefaultDisplayViewType(FormField field) {
        super(field);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField field) {
        // The view is inflated against the form field without being attached to it, so the form
        // field supplies only the layout parameters.
        TextInputViewHolder holder = new TextInputViewHolder((ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_default, getFormField(), false));
        bindLabel(holder, field);
        bindText(holder, field);
        applyVisibility(holder);
        return holder;
    }
}
