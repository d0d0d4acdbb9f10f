/*
 * Reuses the login screen to confirm the password before fingerprint is enabled. The
 * stay-logged-in checkbox is hidden, and register and anonymous options, name changes and auto
 * logout are turned off. The button area holds a single inline login button. A successful login
 * delivers RESULT_OK, the result BaseOptionFragment handles for its fingerprint request, and
 * leaves the screen. A wrong password shows an error dialog and tracks the error.
 */
package de.rendavia.mticket.options;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

public class PasswordConfirmationFragment extends BaseLoginFragment {

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTrackLoginButton(getString(R.string.tickeos_tracking_password_confirmation_button_confirm_password));
        setTrackForgotPasswordButton(getString(R.string.tickeos_tracking_password_confirmation_button_forgot_password));
        // Confirming the password must not end the session that is already active.
        setAutoLogout(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is set before the base class builds its view. The steps after the super call work
        // on views it provides.
        setBuyAnonEnabled(false);

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setAllowNameChange(false);

        hideRegisterButtons();
        if (mCheckboxStayLoggedIn != null) {
            mCheckboxStayLoggedIn.setVisibility(View.INVISIBLE);
        }
        // The inherited buttons are replaced by the inline login button, which reports clicks to
        // this fragment.
        mButtonContainer.removeAllViews();
        mButtonLogin = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true).findViewById(R.id.btn_login);
        mButtonLogin.setClickable(true);
        mButtonLogin.setOnClickListener(this);

        return rootView;
    }

    @Override
    protected void onLoginSuccessfull(boolean callFromTemporarilyLoggedInCustomer) {
        // The result is delivered before this screen is removed from the back stack.
        deliverResult(Activity.RESULT_OK, null);
        getFragmentManager().popBackStack();
    }

    @Override
    protected void onWrongAuth(HttpResponseStatus responseStatus) {
        ErrorDialogs.buildErrorDialog(getActivity(), responseStatus).show();
        TrackingManager.getTracker()
            .trackErrorEvent(
                "global",
                ErrorDialogs.getErrorMessage(getActivity(), responseStatus, null).toString()
            );
    }

    @Override
    protected void doAnonymousPurchase() {
        // This screen disables anonymous buying, so this path is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStart() {
        super.onStart();
        getNavigationController().setTitle(R.string.tickeos_title_fingerprint_enable);
    }

}
