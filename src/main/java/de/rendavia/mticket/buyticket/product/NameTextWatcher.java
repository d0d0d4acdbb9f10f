/*
 * Text watcher for the favorite name field. When the text becomes empty, it sets an error on the
 * field and raises the bottom margin from 10 dp to 50 dp. Otherwise it restores the 10 dp margin.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.galtador.ui.R;

import de.rendavia.mticket.common.ColorUtils;

class NameTextWatcher implements TextWatcher {
    final EditText editText;
    final Context context;
    final LinearLayout.LayoutParams layoutParam;

    NameTextWatcher(EditText editText, Context context, LinearLayout.LayoutParams layoutParam) {
        this.editText = editText;
        this.context = context;
        this.layoutParam = layoutParam;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Only the length is checked, so text made only of spaces does not count as empty.
        if (s.length() == 0) {
            editText.setError(context.getString(
                    R.string.favorite_dialog_not_empty_error));
            layoutParam.setMargins(ColorUtils.dpToPx(20, context), ColorUtils.dpToPx(0, context),
                    ColorUtils.dpToPx(20, context), ColorUtils.dpToPx(50, context));
        } else {
            // These are the same margins createSaveDialog sets, so typing a name restores the
            // initial layout.
            layoutParam.setMargins(ColorUtils.dpToPx(20, context), ColorUtils.dpToPx(0, context),
                    ColorUtils.dpToPx(20, context), ColorUtils.dpToPx(10, context));
        }
        // The shared LayoutParams object was changed in place, so it is set again for the view to
        // pick up the new margins.
        editText.setLayoutParams(layoutParam);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
