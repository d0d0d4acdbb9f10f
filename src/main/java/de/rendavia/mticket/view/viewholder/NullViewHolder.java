package de.rendavia.mticket.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Represents a ViewHolder where no hardcoded ids are required.
 */
public class NullViewHolder extends BaseViewHolder {

    /**
     * Creates a new instance as described in super constructor.
     *
     * @param container {@inheritDoc }
     */
    public NullViewHolder(ViewGroup container) {
        // Every view is null here. Methods that are not overridden, such as setValueInputType and
        // setEditorActionListener, also do nothing because getValue returns null.
        super(container);
    }

    @Override
    public void setCorrectionText(@Nullable CharSequence value) {
        // nothing is done here.
    }

    @Override
    public void setCorrectionVisibility(int visibility) {
        // nothing is done here.
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public TextView getCorrection() {
        return null;
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public TextView getAdditionalInfo() {
        return null;
    }

    @Override
    public View getDivider() {
        return null;
    }

    @Override
    public void setDescriptionText(@Nullable CharSequence value) {
        // nothing is done here.
    }

    @Override
    public void setDescriptionVisibility(int visibility) {
        // nothing is done here.
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public TextView getDescription() {
        return null;
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public View getErrorDivider() {
        return null;
    }

    @Override
    public void setErrorColor(int color) {
        // nothing is done here.
    }

    @Override
    public void setErrorText(@Nullable CharSequence value) {
        // nothing is done here.
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public TextView getError() {
        return null;
    }

    /**
     * Overridden as a no-op, so even the divider auto-hide logic never runs for this holder.
     */
    @Override
    public void setErrorVisibility(int visibility) {
        // nothing is done here.
    }

    @Override
    public void setLabelText(@Nullable CharSequence value) {
        // nothing is done here.
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public TextView getLabel() {
        return null;
    }

    /**
     * Unlike the base version, this does not hide the error before writing.
     */
    @Override
    public void setValueText(@Nullable CharSequence input) {
        // nothing is done here.
    }

    /**
     * {@inheritDoc}.
     * For Null viewholder this will get null.
     */
    @Override
    public TextView getValue() {
        return null;
    }

    @Override
    public void setLabelVisibility(int visibility) {
        // nothing is done here.
    }

    @Override
    public void setValueTextColor(int color) {
        // nothing is done here.
    }

    @Override
    public void setValueVisibility(int visibility) {
        // nothing is done here.
    }
}
