/*
 * A cancelable loading dialog that starts the subclass's work once and closes only once. onStart
 * runs onOpen on the first start only, so a later restart of the dialog does not repeat the work.
 * A cancel, by the back key or an outside tap, goes through dismissOrRetry, which marks the dialog
 * closed; the work can query that through isClosed.
 */
package app.galtador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * A progress dialog for work that runs while it is shown: onOpen starts the work once the dialog
 * is up; cancelling it (or dismissOrRetry) closes it. Further dialogs the work needs are built on
 * getDialogContext.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * These are plain fields, so a re-created fragment starts again with both set to false.
     */
    private boolean opened = false;
    private boolean closed = false;

    /**
     * Starts the work; called once, when the dialog is first shown.
     */
    protected abstract void onOpen();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.loading)
                .setCancelable(true)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!opened) {
            opened = true;
            onOpen();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissOrRetry();
    }

    /**
     * Closes the dialog; later calls change nothing.
     */
    public void dismissOrRetry() {
        if (closed) {
            return;
        }
        closed = true;
        // Without a fragment manager, e.g. after the fragment was detached, only the flag is set.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * The context for further dialogs: the shown dialog's, else the activity.
     */
    protected final Context getDialogContext() {
        Dialog dialog = getDialog();
        // Falls back to the activity, which is null once the fragment is detached.
        return (dialog != null) ? dialog.getContext() : getActivity();
    }

    /**
     * The activity that shows this dialog.
     */
    protected final Context getHostContext() {
        return getActivity();
    }
}
