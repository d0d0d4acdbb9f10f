/*
 * Click listener for the positive button of the forgot-password dialog. It is built after the
 * dialog so it can close it. It checks the entered username, then passes it to the fragment's
 * reset request.
 */
package de.rendavia.mticket.fragment.login;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.galtador.ui.R;

/**
 * Positive button of the forgot-password dialog: sends the reset request for the entered username
 * and closes the dialog. An empty username only marks the field, and the dialog stays open.
 */
class ForgotPasswordDialogClickListener implements View.OnClickListener {

    final BaseLoginFragment fragment;
    final EditText editUsername;
    final AlertDialog dialog;

    ForgotPasswordDialogClickListener(BaseLoginFragment fragment, EditText editUsername, AlertDialog dialog) {
        this.fragment = fragment;
        this.editUsername = editUsername;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a field holding only spaces counts as empty.
        String username = editUsername.getText().toString().trim();
        if (username.length() == 0) {
            editUsername.setError(v.getContext().getString(R.string.field_required));
            return;
        }
        // The dialog closes before the request starts, so it is not left open while the reset
        // runs.
        dialog.dismiss();
        fragment.executeForgotPasswordRequest(username);
    }
}
