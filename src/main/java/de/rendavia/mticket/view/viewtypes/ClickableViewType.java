/*
 * Builds a display row labelled from the field definition and routes long presses on the whole row
 * to the subclass's onLongClick.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

/**
 * A display field that acts on a long press (onLongClick).
 */
public abstract class ClickableViewType extends FieldViewType implements View.OnLongClickListener {

    public ClickableViewType(FormField formField) {
        // Passing clickable as true means the base class also wires plain taps to onItemClicked in
        // bind.
        super(formField, true);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField productField) {
        TextInputViewHolder holder = new TextInputViewHolder((ViewGroup) inflater.inflate(
                R.layout.tickeos_layoutfield_display, getFormField(), false));
        holder.setLabelText(productField.getLabel());
        // The long-press listener is set here in createViewHolder, before bind adds the tap
        // listener.
        holder.getContainer().setOnLongClickListener(this);
        return holder;
    }
}
