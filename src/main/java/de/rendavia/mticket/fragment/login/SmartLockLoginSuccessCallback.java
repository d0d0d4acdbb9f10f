/*
 * Success handler that LoginRequestExecutor calls once the session holds the login. It passes the
 * save flag on to the fragment.
 */
package de.rendavia.mticket.fragment.login;

/**
 * Finishes a successful login on the form: unlocks it, fetches the customer storages and hands
 * over to the subclass. No credential store of a sign-in service is told.
 */
class SmartLockLoginSuccessCallback {

    final BaseLoginFragment fragment;

    SmartLockLoginSuccessCallback(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    void onLoginSuccess(boolean saveCredentials) {
        // onPostLogin always runs; only the hand-over below depends on the fragment still having a
        // context.
        fragment.onPostLogin();
        // A form that was left while the request ran has nowhere to return to.
        if (fragment.getContext() != null) {
            fragment.onLoginSuccessfull(saveCredentials);
        }
    }
}
