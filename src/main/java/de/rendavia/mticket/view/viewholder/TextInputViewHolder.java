/*
 * Holds the default text-input field layout: the label, the TextInputLayout, the value and the
 * additional-info views, each found by id and possibly null. setViewType then connects the value
 * view to a FieldViewType, so that what the user types flows back into that type's value.
 */
package de.rendavia.mticket.view.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

import app.galtador.ui.R;

/**
 * Implements the representation layout of product fields.
 */
public class TextInputViewHolder extends FieldViewHolder {

    private final TextView labelView;
    private final TextView valueView;
    private final TextView additionalInfoView;
    private final TextInputLayout inputLayout;

    /**
     * Creates a new instance from a given TextInputLayout.
     *
     * @param container the ViewGroup holding real data views.
     */
    public TextInputViewHolder(@NonNull ViewGroup container) {

        super(container);

        labelView = container.findViewById(R.id.tickeos_layout_field_label);
        inputLayout = container.findViewById(R.id.tickeos_layout_field_textinputlayout);
        valueView = container.findViewById(R.id.tickeos_layout_field_value);
        additionalInfoView = container.findViewById(R.id.tickeos_layout_field_additional_info);

        // The id is replaced after the lookup, so several fields inflated from this layout don't
        // share one value id in the same hierarchy.
        if(valueView != null) {
            valueView.setId(ViewCompat.generateViewId());
        }
    }

    /**
     * Returns the TextInputLayout of this ViewHolder.
     *
     * @return maybe null
     */
    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public TextView getLabel() {
        return labelView;
    }

    @Override
    public TextView getValue() {
        return valueView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TextView getAdditionalInfo() {
        return additionalInfoView;
    }

    /**
     * Ties the value view to a field type: what the user types becomes its value.
     */
    public void setViewType(final FieldViewType viewType) {
        // Layouts without a value view get no watcher, so setViewType does nothing.
        if (valueView == null) {
            return;
        }
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // A null stored value is compared as "", so an empty box next to a null value is
                // no change. Setting the text to the value already held makes no updateValue call
                // either. Example: the value is "abc" and the text becomes "abc", so the call is
                // skipped; the text becomes "abcd", so updateValue("abcd", true) runs.
                if (!text.equals(viewType.getValue() != null ? viewType.getValue() : "")) {
                    viewType.updateValue(text, true);
                }
            }
        });
    }
}
