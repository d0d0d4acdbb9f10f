/*
 * Login screen that turns off anonymous purchase and turns on the tConnect option, then replaces
 * the base layout's button row with one inline login button. The flags are set in onCreate, before
 * the base view is built in onCreateView, which then swaps the buttons. On a successful login it
 * pops the fragment back stack, or finishes the hosting activity when the stack is empty and this
 * fragment is visible. isAuthenticationRequired returns false.
 */
package de.rendavia.mticket.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.galtador.ui.R;

public class GuestLoginFragment extends BaseLoginFragment {

    @Override
    protected void doAnonymousPurchase() {
        // nothing to do here
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onLoginSuccessfull(boolean rememberLogin) {
        // finish this activity and return to previous one
        if (mActivity.getEosFragmentManager().getBackStackEntryCount() == 0) {
            if (isVisible()) {
                mActivity.finish();
            }
        } else {
            mActivity.getEosFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the flags here puts them in place before the base layout is built in
        // onCreateView.
        setBuyAnonEnabled(false);
        setTConnectEnabled(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The base layout's buttons are dropped, so only the inline login button inflated next
        // remains.
        mButtonContainer.removeAllViews();
        View button = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true);
        // inflate with attachToRoot true returns the container rather than the new view, so the
        // button is looked up by id inside it.
        mButtonLogin = button.findViewById(R.id.btn_login);
        mButtonLogin.setClickable(true);
        mButtonLogin.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().setTitle(getString(R.string.headline_login));
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

}
