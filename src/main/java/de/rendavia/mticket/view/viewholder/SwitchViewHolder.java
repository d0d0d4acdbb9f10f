package de.rendavia.mticket.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import app.galtador.ui.R;

/**
 * Implements a render layout for a product field with a toggle switch.
 */
public class SwitchViewHolder extends FieldViewHolder {

    private final TextView labelView;
    private final SwitchCompat switchView;

    /**
     * Creates a new instance for the switch layout.
     *
     * @param container     the ViewGroup holding real data views.
     * @param clickListener a click listener to set for the whole field.
     */
    public SwitchViewHolder(@NonNull final ViewGroup container, @NonNull View.OnClickListener clickListener) {
        super(container);

        // The whole row receives the click. The switch itself does not consume taps, as set below.
        getContainer().setOnClickListener(clickListener);

        labelView = container.findViewById(R.id.tickeos_layout_field_checkbox_label);
        // This reuses the checkbox label and value ids, so the switch layout must define those
        // ids. The switch is dereferenced without null checks.
        switchView = container.findViewById(R.id.tickeos_layout_field_checkbox_value);

        // The checked state is managed by the field itself and not saved or toggled by the view.
        switchView.setSaveEnabled(false);
        // Because the switch is not clickable, taps fall through to the container's listener. The
        // state changes only through setChecked.
        switchView.setClickable(false);
    }

    @Override
    public TextView getLabel() {
        return labelView;
    }

    @Override
    public TextView getValue() {
        // SwitchCompat is a TextView, so the base class value setters act on the switch itself.
        return switchView;
    }

    /**
     * {@inheritDoc}. For Toggle Switch additional info is not supported
     */
    @Override
    public TextView getAdditionalInfo() {
        return null;
    }

    /**
     * Returns whether the toggle is checked.
     *
     * @return true if checked, false otherwise.
     */
    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Sets the state of the toggle.
     *
     * @param checked true to check, false to uncheck.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Changes the state of the toggle.
     *
     * @param enabled true to enable the controls of this field, false to disable.
     */
    public void setControlsEnabled(boolean enabled) {
        // A disabled container no longer fires its click listener. The switch is disabled as well
        // so it looks inactive.
        getContainer().setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

}
