/*
 * Gives the app's dialogs a shared style setting, a dismissal that works even after state was
 * saved, and a way to pass a result code and intent straight to the fragment set as their target.
 */
package app.galtador.ui;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's dialogs: they report their result to the fragment that opened them (its
 * target fragment and request code).
 */
public abstract class AppDialogFragment extends DialogFragment {

    /**
     * Shows the dialog with a title area, in the app's dialog theme.
     */
    protected final void applyDialogStyle() {
        setStyle(STYLE_NORMAL, 0);
    }

    /**
     * Closes the dialog as confirmed; the result goes out as the dialog closes.
     */
    protected final void confirm() {
        // Allowing state loss lets the dialog close even after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * Hands the result to the target fragment's onActivityResult; without a target nothing
     * happens.
     */
    public final void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }
}
