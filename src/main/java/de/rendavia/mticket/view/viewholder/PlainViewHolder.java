package de.rendavia.mticket.view.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An extension of {@link FieldViewHolder} for plain layouts.
 */
public class PlainViewHolder extends FieldViewHolder {

    /**
     * Creates a new instance as described in super.
     *
     * @param container a real ViewGroup.
     */
    public PlainViewHolder(ViewGroup container) {
        // Only description, correction, error and the dividers exist here. Label and value setters
        // do nothing, and setValueText only hides the error.
        super(container);
    }

    /**
     * @return null
     */
    @Override
    public TextView getLabel() {
        return null;
    }

    /**
     * @return null
     */
    @Override
    public TextView getValue() {
        return null;
    }

    @Override
    public TextView getAdditionalInfo() {
        return null;
    }
}
