/*
 * Wraps a FieldHandler for standalone forms. It attaches an optional listener before
 * completeFilling and routes activity results that name no field to a chosen default field.
 */
package de.rendavia.mticket.view;

import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.price.FieldDefinition;

import java.util.List;

/**
 * The handler of a form that belongs to no product: customer data, payment parameters, the
 * summary, ticket users.
 */
public class DefaultFieldHandler extends FieldHandler {

    /**
     * Null until setDefaultField is called; while it is null, every result goes to the base
     * handler.
     */
    private FieldDefinition defaultField;

    /**
     * @param blocks   the blocks of the form; when null, fields is used
     * @param listener told of every field change, may be null
     */
    public DefaultFieldHandler(Context context, List<FieldBlock> blocks, List<FormField> fields,
                               FormField.FieldListener listener) {
        super(context, blocks, fields);
        if (listener != null) {
            addFieldListener(listener);
        }
        completeFilling();
    }

    /**
     * The field that takes activity results that name no field (a card scanner, for example).
     */
    public void setDefaultField(FieldDefinition field) {
        this.defaultField = field;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result goes to the default field only when there is data, that data carries no
        // ARG_FIELD extra, and a default field is set. Example: a scanner result without ARG_FIELD
        // reaches the default field, while a null Intent falls through to the base class.
        if (data != null && data.getParcelableExtra(BaseFragment.ARG_FIELD) == null && defaultField != null) {
            dispatchActivityResult(defaultField, requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
