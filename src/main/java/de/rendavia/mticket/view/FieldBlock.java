/*
 * Builds one FormField per ProductField of a LayoutBlock, stacks the fields vertically and keeps
 * them in a list in definition order. Each field gets the block as its form, so a change in one
 * field refreshes the visibility of all of them. Lookups by name and for the switch run over that
 * list.
 */
package de.rendavia.mticket.view;

import android.content.Context;
import android.widget.LinearLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.viewtypes.Validatable;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of one LayoutBlock: its fields one under the other. It is the form its fields look
 * each other up in.
 */
public class FieldBlock extends LinearLayout {

    private final BaseFragment host;
    private final List<FormField> fields = new ArrayList<>();

    /**
     * @param disabled whether the fields are created disabled
     */
    public FieldBlock(Context context, LayoutBlock block, BaseFragment host, boolean disabled) {
        super(context);
        setOrientation(VERTICAL);
        this.host = host;
        // A block without fields produces an empty view.
        if (block.getFields() != null) {
            for (ProductField productField : block.getFields()) {
                FormField field = new FormField(context, host, productField, this);
                field.setDisabled(disabled);
                fields.add(field);
                addView(field);
            }
        }
        // Each field already refreshed itself while being created, when later fields of the block
        // did not exist yet; this pass after all are added evaluates every field against the full
        // block.
        refresh();
    }

    public List<FormField> getFields() {
        return fields;
    }

    public BaseFragment getFragment() {
        return host;
    }

    /**
     * The field of this block with the given name, or null.
     */
    public FormField findField(String name) {
        for (FormField field : fields) {
            // name must not be null; when names repeat, the first field in block order is
            // returned.
            if (name.equals(field.getProductField().getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * The field that decides about the "required_for_others" fields, or null.
     */
    public Validatable getSwitch() {
        for (FormField field : fields) {
            // The first field with a Validatable view type is taken, even if later fields have one
            // too.
            if (field.getViewType() instanceof Validatable) {
                return (Validatable) field.getViewType();
            }
        }
        return null;
    }

    /**
     * Shows and hides the fields by their visibility conditions.
     */
    public void refresh() {
        for (FormField field : fields) {
            field.refresh();
        }
    }
}
