/*
 * Failure callback of the login request. It logs the status, then unlocks the form and shows the
 * error through the fragment.
 */
package de.rendavia.mticket.fragment.login;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;

/**
 * Ends a failed login on the form: unlocks it and shows the error. No credential store of a
 * sign-in service is told.
 */
class SmartLockLoginFailureCallback implements RequestCallback {

    final BaseLoginFragment fragment;
    final String username;

    SmartLockLoginFailureCallback(BaseLoginFragment fragment, String username) {
        this.fragment = fragment;
        this.username = username;
    }

    @Override
    public void onError(HttpResponseStatus status) {
        LogCat.w(BaseLoginFragment.TAG, "login failed for " + username + ": " + status.getStatusCode());
        // The form is re-enabled and the progress cleared before onWrongAuth, so the error is
        // shown on a form the user can edit again.
        fragment.setViewEnabled(true);
        fragment.updateProgressBar(false, "");
        fragment.onWrongAuth(status);
    }
}
