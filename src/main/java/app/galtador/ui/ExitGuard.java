/*
 * Decides whether the back key may close the activity: with confirmation off it allows this at
 * once, otherwise it shows a dialog and refuses. Only the positive button has a listener, so only
 * that choice reaches onClick and tells the activity; cancelling just dismisses.
 */
package app.galtador.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * Asks before the app is closed with the back key, if the user wants to be asked (setting
 * "Confirm closing"). Confirming tells the activity (a {@link LifecycleDelegate.Callback}) that
 * the user asked to exit.
 */
public class ExitGuard implements DialogInterface.OnClickListener {

    private final Activity activity;
    private AlertDialog dialog;

    public ExitGuard(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true if the app may close now; false if the question is shown instead
     */
    public boolean confirmExit() {
        if (!AppSettings.getInstance().isActivityCloseConfirmation()) {
            return true;
        }
        // The isShowing check keeps repeated back presses from stacking several dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.exit_confirmation_question)
                    .setPositiveButton(R.string.exit_confirmation_close, this)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        return false;
    }

    /**
     * Drops an open question.
     */
    public void reset() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Cleared first so the next confirmExit builds a fresh dialog; an activity that is not a
        // LifecycleDelegate.Callback gets no notice.
        dialog = null;
        if (activity instanceof LifecycleDelegate.Callback) {
            ((LifecycleDelegate.Callback) activity).onExitRequested(true);
        }
    }
}
