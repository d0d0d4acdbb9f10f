/*
 * Runnable posted from the login form's creation. When it runs, it fills the fields from the saved
 * state or from the stored username.
 */
package de.rendavia.mticket.fragment.login;

import android.os.Bundle;

/**
 * Fills the login form once its view is attached: from the saved state after a recreation, else
 * with the stored username.
 */
class PostCreateTask implements Runnable {

    final BaseLoginFragment fragment;
    final Bundle savedInstanceState;

    PostCreateTask(BaseLoginFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void run() {
        // The view may be gone again by the time the posted task runs.
        if (fragment.getView() == null) {
            return;
        }
        // Saved state wins over the stored username, so text entered before a recreation is kept.
        if (savedInstanceState != null) {
            fragment.restoreTextViewInstanceState(savedInstanceState);
        } else {
            fragment.setUserName();
        }
    }
}
