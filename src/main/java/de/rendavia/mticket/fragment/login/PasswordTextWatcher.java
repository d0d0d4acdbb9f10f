/*
 * Text watcher on the password field that only acts after a change. It turns the fragment's
 * visibility toggle back on once the field holds text; it never turns it off.
 */
package de.rendavia.mticket.fragment.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Turns the password visibility toggle back on once the password field holds text again. The
 * login check switches it off while the empty field shows its error.
 */
class PasswordTextWatcher implements TextWatcher {

    final BaseLoginFragment fragment;

    PasswordTextWatcher(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks the fragment's layout field for null first, so a missing layout is skipped rather
        // than dereferenced.
        if (s.length() > 0 && fragment.mTextInputLayoutPassword != null) {
            fragment.mTextInputLayoutPassword.setPasswordVisibilityToggleEnabled(true);
        }
    }
}
