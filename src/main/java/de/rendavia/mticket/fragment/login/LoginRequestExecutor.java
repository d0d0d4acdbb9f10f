/*
 * Login request task for a login form. It holds the application context, both callbacks, the
 * entered username and the save flag. A successful response is written to MobileShopSession before
 * the success callback runs. A missing body and a cancel both reach the failure callback as
 * UNKNOWN_ERROR.
 */
package de.rendavia.mticket.fragment.login;

import android.content.Context;

import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * Runs the login request of a login form. On success the returned authorizations are stored in
 * the session under the entered username before the success callback runs; every failure goes to
 * the failure callback.
 */
class LoginRequestExecutor extends RequestTask<LoginResponse> {

    /**
     * The application context lets the task finish and write the session without holding the
     * fragment's activity.
     */
    final Context context;
    final SmartLockLoginSuccessCallback successCallback;
    final SmartLockLoginFailureCallback failureCallback;
    final String username;
    final boolean saveCredentials;

    /**
     * @param saveCredentials whether the authorizations are also written to the preferences, so the
     *                        login outlasts the process
     */
    LoginRequestExecutor(BaseLoginFragment fragment, SmartLockLoginSuccessCallback successCallback,
                         SmartLockLoginFailureCallback failureCallback, String username, boolean saveCredentials) {
        // The failure callback is also given to RequestTask, the same one that onSuccess and
        // onCancel report to.
        super(failureCallback);
        // The fragment must be attached when the task is built, because getContext is dereferenced
        // here.
        this.context = fragment.getContext().getApplicationContext();
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.username = username;
        this.saveCredentials = saveCredentials;
    }

    @Override
    protected void onSuccess(LoginResponse response) {
        // A success without a body carries no authorizations, so nobody is logged in.
        if (response == null) {
            failureCallback.onError(new HttpResponseStatus(HttpResponseStatus.UNKNOWN_ERROR));
            return;
        }
        // The session is written first, so the success callback already sees the user as logged
        // in.
        MobileShopSession.loginWithAuthorization(context, username, response.getAuthorizations(), saveCredentials);
        successCallback.onLoginSuccess(saveCredentials);
    }

    @Override
    protected void onCancel() {
        // A cancel is reported as a failure, so the form is unlocked just as after an error.
        failureCallback.onError(new HttpResponseStatus(HttpResponseStatus.UNKNOWN_ERROR));
    }
}
