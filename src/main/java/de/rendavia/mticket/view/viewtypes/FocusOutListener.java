/*
 * When a text input loses focus, strips every whitespace character from its text and, if the
 * result differs from the field's stored value, writes the cleaned text back, hides the error and
 * stores it as a non-default value.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.View;

import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

class FocusOutListener implements View.OnFocusChangeListener {
    final TextFieldViewType viewType;
    final TextInputViewHolder holder;

    FocusOutListener(TextFieldViewType viewType, TextInputViewHolder holder) {
        this.viewType = viewType;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Remove whitespace characters
            String newValue = holder.getValue().getText().toString().replaceAll("\\s", "");

            // Unchanged text leaves the error indicator and the stored value alone.
            if (!newValue.equals(viewType.getValue())) {
                holder.setErrorVisibility(View.GONE);

                if (holder.getValue() != null) {
                    holder.getValue().setText(newValue);
                }
                viewType.updateValue(newValue, false);
            }
        }
    }
}
