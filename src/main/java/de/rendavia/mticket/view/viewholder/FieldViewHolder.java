/*
 * Looks up the description, correction, error and two divider views that field layouts share, once
 * in the constructor, and hands them to the setters in BaseViewHolder. A view missing from the
 * layout stays null, and those setters skip null views.
 */
package de.rendavia.mticket.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.galtador.ui.R;

/**
 * Base ViewHolder for product fields holding description, correction, error and divider views.
 */
public abstract class FieldViewHolder extends BaseViewHolder {

    private final TextView description;
    private final TextView correction;
    private final TextView error;
    private final View divider;
    private final View errorDivider;

    public FieldViewHolder(@NonNull final ViewGroup container) {
        super(container);

        this.description = container.findViewById(
                R.id.tickeos_layout_field_description);
        this.correction = container.findViewById(R.id.tickeos_layout_field_correction);
        this.error = container.findViewById(R.id.tickeos_layout_field_error);
        this.divider = container.findViewById(R.id.tickeos_layout_field_error_divider);
        this.errorDivider = container.findViewById(R.id.tickeos_layout_field_divider);

        // The new ids are set only after the lookups, because findViewById still needs the layout
        // ids. This way each inflated copy of the same layout gets its own error and correction
        // ids within one window.
        if(error != null) {
            error.setId(ViewCompat.generateViewId());
        }

        if(correction != null) {
            correction.setId(ViewCompat.generateViewId());
        }
    }

    /**
     * Returns the view found under the plain divider id. setErrorVisibility hides it while the
     * error shows, if auto-hide is on.
     */
    @Override
    public View getDivider() {
        return errorDivider;
    }

    @Override
    public TextView getCorrection() {
        return correction;
    }

    @Override
    public TextView getDescription() {
        return description;
    }

    @Override
    public TextView getError() {
        return error;
    }

    /**
     * Returns the view found under the error divider id. Its visibility and colour follow the
     * error text.
     */
    @Override
    public View getErrorDivider() {
        return divider;
    }
}
