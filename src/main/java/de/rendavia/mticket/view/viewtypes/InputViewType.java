/*
 * Builds the default text-input row for a form field. createViewHolder inflates the row against
 * the field's form and calls bindValue. bindValue sets the label and passes to bindInput, which
 * shows the label and calls configureView to set the input type and link the holder back to this
 * view type. Subclasses override one hook in that chain to change a single step and keep the rest.
 */
package de.rendavia.mticket.view.viewtypes;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.fieldtype.SelectableFieldType;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

/**
 * A field typed into a text input; what is typed becomes the value.
 */
public abstract class InputViewType extends FieldViewType implements SelectableFieldType {

    public InputViewType(FormField formField) {
        // Plain inputs pass false, so a tap on the row is not routed to onItemClicked.
        super(formField, false);
    }

    /**
     * @param clickable whether a tap on the row reaches onItemClicked, as for a choice shown in
     *                  this field's place
     */
    protected InputViewType(FormField formField, boolean clickable) {
        super(formField, clickable);
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater, ProductField productField) {
        TextInputViewHolder holder = new TextInputViewHolder((ViewGroup) inflater.inflate(
                R.layout.tickeos_layoutfield_default, getFormField(), false));
        bindValue(holder, productField);
        return holder;
    }

    /**
     * Shows the label and sets up the input.
     */
    protected void bindValue(TextInputViewHolder holder, ProductField productField) {
        holder.setLabelText(productField.getLabel());
        bindInput(holder, productField);
    }

    protected void bindInput(TextInputViewHolder holder, ProductField productField) {
        // The label is made visible only when the holder has a label view and the field has label
        // text; otherwise its visibility stays as the layout set it.
        if (holder.getLabel() != null && productField.getLabel() != null) {
            holder.setLabelVisibility(View.VISIBLE);
        }
        configureView(holder, productField);
    }

    /**
     * Sets the input type and ties the input to this field.
     */
    protected void configureView(TextInputViewHolder holder, ProductField productField) {
        holder.setValueInputType(InputType.TYPE_CLASS_TEXT);
        holder.setViewType(this);
    }
}
