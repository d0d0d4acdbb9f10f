package de.rendavia.mticket.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.galtador.ui.R;

/**
 * Implements a render layout for a product field with a checkbox.
 */
public class CheckBoxViewHolder extends FieldViewHolder {

    private final TextView labelView;
    private final CheckBox checkBox;

    /**
     * Creates a new instance for the checkbox layout.
     *
     * @param container     the ViewGroup holding real data views.
     * @param clickListener a click listener to set for the whole field.
     */
    public CheckBoxViewHolder(@NonNull final ViewGroup container, @NonNull View.OnClickListener clickListener) {
        super(container);

        // The whole row receives the click, so a tap anywhere on the field reaches the listener.
        getContainer().setOnClickListener(clickListener);

        labelView = container.findViewById(R.id.tickeos_layout_field_checkbox_label);
        // The checkbox is dereferenced below and in isChecked, setChecked and setControlsEnabled
        // without a null check. The layout must therefore contain this id.
        checkBox = container.findViewById(R.id.tickeos_layout_field_checkbox_value);

        // The checked state is managed by the field itself and not saved or toggled by the view.
        checkBox.setSaveEnabled(false);
        // A non-clickable checkbox does not consume the tap, so it falls through to the
        // container's listener. The state changes only through setChecked.
        checkBox.setClickable(false);
    }

    @Override
    public TextView getLabel() {
        return labelView;
    }

    @Override
    public TextView getValue() {
        // CheckBox is a TextView, so the base class value setters (text, color, visibility) act on
        // the checkbox itself.
        return checkBox;
    }

    /**
     * {@inheritDoc}. For Checkboxes additional info is not supported
     */
    @Override
    public TextView getAdditionalInfo() {
        return null;
    }

    /**
     * Returns whether the checkbox is selected.
     *
     * @return true if checked, false otherwise.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Sets the state of the checkbox.
     *
     * @param checked true to check, false to uncheck.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Changes the state of the checkbox.
     *
     * @param enabled true to enable the controls of this field, false to disable.
     */
    public void setControlsEnabled(boolean enabled) {
        // Disabling the container also stops its click listener from firing. The checkbox is
        // disabled as well so it looks inactive.
        getContainer().setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }
}
