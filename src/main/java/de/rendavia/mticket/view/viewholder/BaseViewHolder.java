package de.rendavia.mticket.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This is the base layout for all View holder.
 */
public abstract class BaseViewHolder {

    /**
     * The real {@link ViewGroup} holding all data.
     */
    private final ViewGroup container;

    /**
     * When true, setErrorVisibility gives the plain divider the opposite visibility of the error
     * views. It defaults to true, and setDividerAutoHide changes it.
     */
    private boolean dividerAutoHide = true;

    /**
     * Creates a new instance
     *
     * @param container ViewGroup to use for this ViewHolder.
     */
    public BaseViewHolder(final ViewGroup container) {
        // The container is stored as given. Because getContainer promises a non-null group,
        // callers must pass one.
        this.container = container;
    }

    /**
     * Returns the ViewGroup used for this ViewHolder.
     *
     * @return a non-null ViewGroup.
     */
    public @NonNull ViewGroup getContainer() {
        return container;
    }

    /**
     * Sets the given text to the <code>description</code>-field TextView of this field. Only valid
     * for {@link FieldViewHolder}'s, otherwise nothing happens.
     *
     * @param value the new text to paint.
     */
    public void setDescriptionText(@Nullable CharSequence value) {
        // Every setter in this class looks up its view through an abstract getter and skips the
        // call when that getter returns null. A layout without one of the views is therefore
        // tolerated.
        TextView descView = getDescription();
        if(descView != null) {
            descView.setText(value);
        }
    }

    /**
     * Sets the visibility of the <code>description</code>-field TextView of this field.
     *
     * @param visibility a valid visibility (as in {@link View#setVisibility(int)}).
     */
    public void setDescriptionVisibility(int visibility) {
        TextView descView = getDescription();
        if(descView != null) {
            descView.setVisibility(visibility);
        }
    }

    public abstract TextView getDescription();

    /**
     * Sets the given text to the <code>error</code>-field TextView of this field.
     *
     * @param value the new text to paint
     */
    public void setErrorText(@Nullable CharSequence value) {
        TextView errView = getError();
        if(errView != null) {
            errView.setText(value);
        }
    }

    public abstract TextView getError();

    /**
     * Sets the visibility of a group of <code>error</code>-fields of this field.
     *
     * @param visibility a valid visibility (as in {@link View#setVisibility(int)}).
     */
    public void setErrorVisibility(int visibility) {
        // The error text and the error divider both take the given visibility.
        TextView errView = getError();
        View errorDivider = getErrorDivider();
        if(errView != null) {
            errView.setVisibility(visibility);
        }
        if (errorDivider != null) {
            errorDivider.setVisibility(visibility);
        }
        // With auto-hide on, the divider takes the opposite state. VISIBLE hides the divider
        // (GONE), and INVISIBLE or GONE shows it (VISIBLE).
        View divider = getDivider();
        if(divider != null && dividerAutoHide) {
            if(visibility == View.VISIBLE) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public abstract View getErrorDivider();

    public abstract View getDivider();

    /**
     * Sets the given text to the <code>value</code>-field TextView of this field. (corresponding to
     * {@link #getValue()}).
     *
     * @param input the new text to paint.
     */
    public void setValueText(@Nullable CharSequence input) {
        // Writing a value always hides the error first. Through setErrorVisibility this also makes
        // the divider visible again when auto-hide is on.
        setErrorVisibility(View.GONE);
        TextView value = getValue();
        if(value != null) {
            value.setText(input);
        }
    }

    /**
     * Returns the calculated or correct field to <b>paint</b> a value into.
     *
     * @return the {@link TextView} where to paint the value to or null if no TextView could be
     * found for value.
     */
    public abstract TextView getValue();

    /**
     * Sets the given text to the <code>label</code>-field TextView of this field.
     *
     * @param value the new text to paint.
     */
    public void setLabelText(@Nullable CharSequence value) {
        TextView label = getLabel();
        if(label != null) {
            label.setText(value);
        }
    }

    /**
     * Returns the TextView holding the <code>label</code> for this field.
     *
     * @return the label TextView or null if no TextView is available for this field or ViewHolder.
     */
    public abstract TextView getLabel();

    /**
     * Sets the visibility of the <code>label</code>-field TextView of this field.
     *
     * @param visibility a valid visibility (as in {@link View#setVisibility(int)}).
     */
    public void setLabelVisibility(int visibility) {
        TextView label = getLabel();
        if(label != null) {
            label.setVisibility(visibility);
        }
    }

    /**
     * Sets the color of the value text.
     *
     * @param color a rgb color.
     */
    public void setValueTextColor(int color) {
        TextView value = getValue();
        if(value != null) {
            value.setTextColor(color);
        }
    }

    /**
     * Sets the visibility of the <code>value</code>-field TextView of this field.
     *
     * @param visibility a valid visibility (as in {@link View#setVisibility(int)}).
     */
    public void setValueVisibility(int visibility) {
        TextView value = getValue();
        if(value != null) {
            value.setVisibility(visibility);
        }
    }

    /**
     * Returns the additional info TextView of this field.
     */
    public abstract TextView getAdditionalInfo();

    /**
     * Sets the visibility of the correction TextView of this field.
     *
     * @param visibility a valid visibility (as in {@link View#setVisibility(int)}).
     */
    public void setCorrectionVisibility(int visibility) {
        TextView correctionView = getCorrection();
        if(correctionView != null) {
            correctionView.setVisibility(visibility);
        }
    }

    /**
     * Returns the correction text view
     */
    public abstract TextView getCorrection();

    /**
     * Sets the given text to the correction TextView of this field.
     *
     * @param value the new text to paint.
     */
    public void setCorrectionText(@Nullable CharSequence value) {
        TextView correctionView = getCorrection();
        if(correctionView != null) {
            correctionView.setText(value);
        }
    }

    /**
     * Sets the given color to field's error TextView.
     *
     * @param color the error color.
     */
    public void setErrorColor(int color) {
        // The one color goes to both the error text and the error divider's background.
        TextView err = getError();
        if(err != null) {
            err.setTextColor(color);
        }
        View errorDivider = getErrorDivider();
        if (errorDivider != null) {
            errorDivider.setBackgroundColor(color);
        }
    }

    /**
     * Applies the given input type as a flag to field's value TextView.
     *
     * @param inputTypeFlag a valid value for {@link TextView#setInputType(int)}.
     */
    public void setValueInputType(int inputTypeFlag) {
        TextView value = getValue();
        if(value != null) {
            value.setInputType(inputTypeFlag);
        }
    }

    /**
     * Sets the given editor action listener and sets the default Ime action options as {@link
     * EditorInfo#IME_ACTION_NEXT}.
     *
     * @param listener the listener to set
     */
    public void setEditorActionListener(@Nullable TextView.OnEditorActionListener listener) {
        TextView value = getValue();
        if(value != null) {
            // This replaces any IME options set earlier on the value view. A later setImeOptions
            // call would override it.
            value.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            value.setOnEditorActionListener(listener);
        }
    }

    /**
     * Whether the divider should automatically hide if the error view gets visible. The default is
     * true
     *
     * @param automatic the divider hide mode.
     */
    public void setDividerAutoHide(boolean automatic) {
        // This only affects later setErrorVisibility calls and leaves the divider's current
        // visibility as it is.
        this.dividerAutoHide = automatic;
    }
}
