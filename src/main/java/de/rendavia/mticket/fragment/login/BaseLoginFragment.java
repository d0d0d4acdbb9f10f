/*
 * Shows a login form and runs the login, forgot-password and registration flows. onCreateView
 * inflates one of two layouts, depending on a backend flag, and wires this fragment in as click,
 * editor-action and TConnect-server listener. A login goes from onClickLogin through onLogin,
 * which validates the fields, to executeLoginRequest, which hands the request to
 * LoginRequestExecutor with SmartLock success and failure callbacks. Child screens started with a
 * target request code report back through onActivityResult, which defers results until the
 * fragment is resumed. setBuyAnonEnabled and setTConnectEnabled are read only in onCreateView, so
 * they must be called before the view is built.
 */
package de.rendavia.mticket.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.fragment.web.interaction.RegistrationDoneUrlParser;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.model.password.PasswordResetResult;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.peer.storage.StorageRepository;
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.request.password.PasswordResetRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;

import java.util.Collections;
import java.util.List;

/**
 * @brief Display a Login form
 */
public abstract class BaseLoginFragment extends BaseCartFragment implements View.OnClickListener, TextView.OnEditorActionListener, TConnectServerAdapter.ServerSelectListener {

    public static final String TAG = "BaseLoginFragment";
    /**
     * Request codes set as target codes on child fragments and matched in onActivityResult;
     * REQUEST_FIRST_SUB is not matched here, so a result with that code falls through to the
     * superclass.
     */
    public static final int REQUEST_REGISTRATION = 30;
    public static final int REQUEST_TCONNECT = 31;
    public static final int REQUEST_FIRST_SUB = 32;
    /**
     * onClick treats a view with this id exactly like the login button.
     */
    protected static final int BUTTON_ID_PAYPAL = 4321;
    /**
     * Action id given to the password field's custom IME label; onEditorAction accepts it
     * alongside Done and Enter.
     */
    protected static final int IME_ACTION_ID_CUSTOM = 101;
    /**
     * Bundle keys carry the class name as prefix; onSaveInstanceState writes them and
     * restoreTextViewInstanceState reads them back.
     */
    private static final String KEY_USERNAME = BaseLoginFragment.class.getName() + ".username";
    private static final String KEY_PASSWORD = BaseLoginFragment.class.getName() + ".password";
    protected TextView mButtonPasswordForgot;
    protected TextView mButtonRegister;
    protected EditText mEditTextUsername;
    protected EditText mEditTextPassword;
    protected FrameLayout mButtonContainer;
    protected View mButtonLogin;
    protected Button mButtonBuyAnon;
    protected CheckBox mCheckboxStayLoggedIn;
    protected TextInputLayout mTextInputLayoutPassword;
    protected LinearLayout mLinearLayoutRegisterPassword;
    /**
     * Optional tracking labels; while null, onClickLogin and onClick send the default label from
     * resources instead.
     */
    protected String mTrackLoginButton = null;
    protected String mTrackForgotPasswordButton = null;
    /**
     * Remembered so onViewCreated can reapply it; a setViewEnabled call made before the views
     * exist only stores this flag.
     */
    private boolean mViewEnabled = true;
    /**
     * Combined with mViewEnabled by AND for the username field only, so a locked name stays
     * disabled even when the form is re-enabled.
     */
    private boolean mAllowNameChange = true;
    private RecyclerView mTConnectRecyclerView;
    private TConnectServerAdapter mTConnectAdapter;
    /**
     * Passed to the login request as its retry-on-unauthorized setting.
     */
    private boolean mDoAutoLogout;
    /**
     * Both flags are read in onCreateView; changing them later has no effect until the view is
     * rebuilt.
     */
    private boolean mTConnectEnabled = false;
    private boolean mBuyAnonEnabled = false;
    private LinearLayout mLoginHeader;

    /**
     * Shows the global progress indicator and the inline progress bar, then runs a
     * PasswordResetRequest whose result is delivered to a ForgotPasswordCallback holding this
     * fragment.
     */
    final void executeForgotPasswordRequest(String user) {
        ProgressHelper.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_password_reset));
        executeRequest(new RequestExecutor<>(new ForgotPasswordCallback(this)), new PasswordResetRequest(mActivity, user));
    }

    private static void executeRequest(RequestExecutor<PasswordResetResult> executor, PasswordResetRequest passwordResetRequest) {
        executor.execute(passwordResetRequest);
    }

    /**
     * Checks both fields independently, so an empty username and an empty password both get their
     * error at once. Example: ("user1", "") keeps valid true after the username check, then sets
     * the password error and returns false. Callers pass trimmed text, so a whitespace-only entry
     * counts as empty.
     */
    private boolean isUsernameAndPasswordValid(String username, String password) {
        boolean valid = true;
        if (username != null && username.length() != 0) {
            valid = true;
        } else {
            valid = false;
            mEditTextUsername.setError(mActivity.getResources().getString(R.string.field_required));
        }
        if (password == null || password.length() == 0) {
            // The password visibility toggle is switched off before the error is set on the field.
            mTextInputLayoutPassword.setPasswordVisibilityToggleEnabled(false);
            mEditTextPassword.setError(mActivity.getResources().getString(R.string.field_required));
            valid = false;
        }
        return valid;
    }

    /**
     * Either key may be missing, because onSaveInstanceState writes them only while the fragment
     * is visible; restored text gets its cursor placed at the end.
     */
    final void restoreTextViewInstanceState(Bundle savedInstanceState) {
        String tempUsername = savedInstanceState.getString(KEY_USERNAME);
        String tempPassword = savedInstanceState.getString(KEY_PASSWORD);
        if (tempUsername != null) {
            mEditTextUsername.setText(tempUsername);
            mEditTextUsername.setSelection(tempUsername.length());
        }
        if (tempPassword != null) {
            mEditTextPassword.setText(tempPassword);
            mEditTextPassword.setSelection(tempPassword.length());
        }
    }

    /**
     * A session without a username raises NoUsernameException, which leaves the field empty.
     */
    final void setUserName() {
        try {
            mEditTextUsername.setText(MobileShopSession.getUsername(mActivity));
        } catch (NoUsernameException e) {
            mEditTextUsername.setText("");
        }
    }

    final void showForgotPasswordMessageDialog(String message) {
        new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(R.string.dialog_set, null).show();
    }

    /**
     * The web variant builds its done URL from the registration URL and the registration-done URL
     * and sets no target fragment, so only the native CustomerDataFragment reports back with
     * REQUEST_REGISTRATION.
     */
    private void showRegisterFragment() {
        if (BackendRegistry.getActiveBackend().isRegistrationWebview()) {
            String title = getString(R.string.headline_register);
            Fragment fragment = new BrowserInteractionFragment(BackendRegistry.getActiveBackend().getRegistrationUrl(), RegistrationDoneUrlParser.buildUrl(BackendRegistry.getActiveBackend().getRegistrationUrl(), BackendRegistry.getActiveBackend().getRegistrationDoneUrl()), "", title, false, false, getString(R.string.tickeos_tracking_view_browser_register));
            getEosFragmentManager().addFragment(fragment, null, 0, null, true, "BrowserInteractionFragment", -1);
        } else {
            CustomerDataFragment fragment = new CustomerDataFragment();
            fragment.setTargetFragment(this, REQUEST_REGISTRATION);
            getEosFragmentManager().addFragment(fragment, null, 0, null, true, "CustomerDataFragment", -1);
        }
    }

    /**
     * Tracks the sign-up click and closes the soft keyboard through the clicked view's window
     * token before opening registration.
     */
    private void showRegistrationFragment(View v) {
        TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_login_button_sign_up));
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        showRegisterFragment();
    }

    /**
     * The failure callback keeps the username, and the executor receives the SmartLock flag so the
     * success path can decide whether to store the credentials.
     */
    protected void executeLoginRequest(String username, String password, boolean saveCredentialsToSmartLock) {
        LoginCredentials credentials = new LoginCredentials(username, password);
        TickeosPostRequest loginRequest = LoginRequest.create(getContext(), credentials);

        loginRequest.setRetryOnUnauthorized(mDoAutoLogout);

        new LoginRequestExecutor(this, new SmartLockLoginSuccessCallback(this), new SmartLockLoginFailureCallback(this, username), username, saveCredentialsToSmartLock).execute(loginRequest);
    }

    /**
     * The forgot-password text is centred only when the register button exists and is being
     * hidden.
     */
    protected void hideRegisterButtons() {
        if (mButtonRegister != null) {
            mButtonRegister.setVisibility(View.GONE);
            if (mButtonPasswordForgot != null) mButtonPasswordForgot.setGravity(Gravity.CENTER);
        }
    }

    protected void hideVirtualKeyboard() {
        // Focus moves to the login button first, taking it away from the password field before the
        // keyboard is closed.
        mButtonLogin.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives while the fragment is not resumed is queued and replayed from
        // onResume, so the login below always runs against a resumed fragment.
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == REQUEST_REGISTRATION) {
            if (resultCode == Activity.RESULT_OK) {
                String username = data.getStringExtra("customerUsername");
                String password = data.getStringExtra("customerPassword");
                // Both extras must be non-null and TextUtils.isGraphic, meaning each holds at
                // least one visible character; a password of "   " therefore starts no login. A
                // login that does start asks for the credentials to be saved to SmartLock.
                if (username != null && TextUtils.isGraphic(username) && password != null && TextUtils.isGraphic(password)) {
                    executeLoginRequest(username, password, true);
                }
            }
        } else if (requestCode == REQUEST_TCONNECT) {
            // The TConnect browser has logged the customer in; the form ends as after a password login.
            if (resultCode == Activity.RESULT_OK) {
                new SmartLockLoginSuccessCallback(this).onLoginSuccess(false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids that match no branch are ignored.
        LogCat.w(TAG, "onClick");
        int id = v.getId();
        if (id == R.id.btn_login || id == BUTTON_ID_PAYPAL) {
            onClickLogin();
        } else if (id == R.id.btn_forgot_password) {
            if (mTrackForgotPasswordButton != null) {
                TrackingManager.getTracker().trackButtonEvent(mTrackForgotPasswordButton);
            } else {
                TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_login_button_forgot_password));
            }
            // The backend decides between a web page and the native dialog; the native dialog is
            // prefilled with the trimmed username from the form.
            if (BackendRegistry.getActiveBackend().isForgotPasswordWebview()) {
                onForgotPasswordWebview();
            } else {
                String username = mEditTextUsername.getText().toString().trim();
                onForgotPasswordNative(username);
            }
        } else if (id == R.id.btn_register) {
            showRegistrationFragment(v);
        } else if (id == R.id.btn_buy_unregistered) {
            // onPreLogin locks the form and shows progress before the subclass starts the
            // anonymous purchase.
            onPreLogin();
            doAnonymousPurchase();
        }
    }

    /**
     * Both fields are trimmed, and the stay-logged-in checkbox state becomes the SmartLock save
     * flag passed to onLogin.
     */
    protected void onClickLogin() {
        if (mTrackLoginButton != null) {
            TrackingManager.getTracker().trackButtonEvent(mTrackLoginButton);
        } else {
            TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_login_button_login));
        }
        String username = mEditTextUsername.getText().toString().trim();
        String password = mEditTextPassword.getText().toString().trim();
        onLogin(username, password, mCheckboxStayLoggedIn.isChecked());
    }

    /**
     * Subclass hook run after onPreLogin when the buy-without-registration button is clicked.
     */
    protected abstract void doAnonymousPurchase();

    /**
     * Subclass hook for completing a successful login; it receives the SmartLock save flag.
     */
    protected abstract void onLoginSuccessfull(boolean saveCredentialsToSmartLock);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The adapter survives view rebuilds and is dropped only in onDetach. Servers are queried
        // only when both this fragment's flag and the backend allow TConnect; otherwise the empty
        // list gives an item count of 0, which hides the TConnect headers below.
        if (mTConnectAdapter == null) {
            List<TConnectServer> tconnectServers = mTConnectEnabled && BackendRegistry.getActiveBackend().isTConnectEnabled()
                    ? new TConnectServerPeer(getContext(), DatabaseProvider.getInstance(getContext())).queryAll(null, true, null)
                    : Collections.<TConnectServer>emptyList();
            mTConnectAdapter = new TConnectServerAdapter(tconnectServers, this);
        }

        ViewGroup contentView;
        ViewGroup content;
        // Default layout: a header assembled from three separately inflated parts plus the
        // TConnect list. Bottom layout: one inflated view with no TConnect list, so
        // mTConnectRecyclerView is not assigned in that branch.
        if (!BackendRegistry.getActiveBackend().isLoginFormBottom()) {
            contentView = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login, container, false);
            mLoginHeader = contentView.findViewById(R.id.login_header);
            mTConnectRecyclerView = contentView.findViewById(R.id.tconnect);

            // Parts are inflated with the header as parent for their layout params but not
            // attached, then added in the order username, password, main content.
            ViewGroup userName = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_username, mLoginHeader, false);
            ViewGroup password = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_password, mLoginHeader, false);
            content = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_main, mLoginHeader, false);

            mLoginHeader.addView(userName);
            mLoginHeader.addView(password);
            mLoginHeader.addView(content);

            mTConnectRecyclerView.setAdapter(mTConnectAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mTConnectRecyclerView.setLayoutManager(layoutManager);
            mEditTextUsername = userName.findViewById(R.id.tv_username);
            mEditTextPassword = password.findViewById(R.id.tv_password);
            mTextInputLayoutPassword = password.findViewById(R.id.til_password);
            mButtonContainer = contentView.findViewById(R.id.button_container);
        } else {
            contentView = (ViewGroup) inflater.inflate(R.layout.tickeos_fragment_login_main_bottom, container, false);
            mEditTextUsername = contentView.findViewById(R.id.tv_username);
            mEditTextPassword = contentView.findViewById(R.id.tv_password);
            mTextInputLayoutPassword = contentView.findViewById(R.id.til_password);
            mCheckboxStayLoggedIn = contentView.findViewById(R.id.chk_stay_logged_in);
            mButtonPasswordForgot = contentView.findViewById(R.id.btn_forgot_password);
            mButtonRegister = contentView.findViewById(R.id.btn_register);
            mButtonBuyAnon = contentView.findViewById(R.id.btn_buy_unregistered);
            mButtonContainer = contentView.findViewById(R.id.button_container);
            content = contentView;
        }

        // content is the main part inside the header in the default layout and the whole view in
        // the bottom layout, so these lookups work for both.
        mCheckboxStayLoggedIn = content.findViewById(R.id.chk_stay_logged_in);
        mButtonPasswordForgot = content.findViewById(R.id.btn_forgot_password);
        mButtonRegister = content.findViewById(R.id.btn_register);
        mButtonBuyAnon = content.findViewById(R.id.btn_buy_unregistered);

        // The progress bar fields come from the superclass and are looked up in the full view.
        mProgressbarHorizontal = contentView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = contentView.findViewById(R.id.progressbar_text);

        TextView tconnectSubHeader = content.findViewById(R.id.tv_tconnect_hint);
        View divider = content.findViewById(R.id.tv_tconnect_first_devider);
        TextView subHeader = content.findViewById(R.id.tv_login_hint);
        View alternativesSubHeader = content.findViewById(R.id.sep_alternatives);

        // Example: with 2 servers and buy-anon off, the TConnect hint, the divider and the
        // alternatives separator are shown and the login hint is hidden. With 0 servers, buy-anon
        // off and a non-empty hint text, only the login hint is shown.
        if (tconnectSubHeader != null) {
            tconnectSubHeader.setVisibility(mTConnectAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(mTConnectAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
        if (alternativesSubHeader != null) {
            alternativesSubHeader.setVisibility(mTConnectAdapter.getItemCount() > 0 || mBuyAnonEnabled ? View.VISIBLE : View.GONE);
        }
        if (subHeader != null) {
            subHeader.setVisibility(subHeader.getText().length() > 0 && mTConnectAdapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
        }

        // The custom label appears on the keyboard's action key, and its id is then handled in
        // onEditorAction.
        mEditTextPassword.setImeActionLabel(getResources().getString(R.string.login_btn_login), IME_ACTION_ID_CUSTOM);
        mEditTextPassword.setOnEditorActionListener(this);
        mEditTextPassword.addTextChangedListener(new PasswordTextWatcher(this));

        if (mButtonPasswordForgot != null) {
            // When forgot-password is disabled, the link is hidden and the row holding register
            // and forgot-password is centred.
            if (BackendRegistry.getActiveBackend().isForgotPasswordEnabled()) {
                mButtonPasswordForgot.setOnClickListener(this);
            } else {
                mButtonPasswordForgot.setVisibility(View.GONE);
                mLinearLayoutRegisterPassword = content.findViewById(R.id.linear_layout_register_password);
                if (mLinearLayoutRegisterPassword != null)
                    mLinearLayoutRegisterPassword.setGravity(Gravity.CENTER);
            }
        }

        if (mButtonRegister != null) {
            if (BackendRegistry.getActiveBackend().isRegistrationEnabled()) {
                mButtonRegister.setOnClickListener(this);
            } else {
                hideRegisterButtons();
            }
        }
        if (mButtonBuyAnon != null) {
            // hidden unless enabled via setBuyAnonEnabled
            mButtonBuyAnon.setOnClickListener(this);
            mButtonBuyAnon.setVisibility(mBuyAnonEnabled ? View.VISIBLE : View.GONE);
        }
        if (mCheckboxStayLoggedIn != null) {
            // With no stored preference the checkbox starts checked. If the backend does not
            // support staying logged in, the box is hidden but forced to checked, so onClickLogin
            // always passes true.
            boolean checked = SharedPrefs.getBoolean(mActivity, MobileShopPrefKey.CHECKBOX_LOGIN, true);
            if (!BackendRegistry.getActiveBackend().isStayLoggedInEnabled()) {
                // remove checkbox when keep log in isn't supported
                mCheckboxStayLoggedIn.setVisibility(View.GONE);
                checked = true;
            }
            mCheckboxStayLoggedIn.setChecked(checked);
        }

        // Hides the credential controls when the backend disables credential login; the
        // buy-anonymous button, the TConnect hint and the TConnect list are not touched here.
        if (!BackendRegistry.getActiveBackend().isCredentialLoginEnabled()) {
            if (mEditTextUsername != null) mEditTextUsername.setVisibility(View.GONE);
            if (mEditTextPassword != null) mEditTextPassword.setVisibility(View.GONE);
            if (mCheckboxStayLoggedIn != null) mCheckboxStayLoggedIn.setVisibility(View.GONE);
            if (mButtonLogin != null) mButtonLogin.setVisibility(View.GONE);
            if (mButtonPasswordForgot != null) mButtonPasswordForgot.setVisibility(View.GONE);
            if (mButtonRegister != null) mButtonRegister.setVisibility(View.GONE);
            if (alternativesSubHeader != null) alternativesSubHeader.setVisibility(View.GONE);
        }

        // The Handler is bound to the thread running onCreateView, so the task runs in a later
        // message, after this method has returned the view; it receives the saved state.
        new Handler().post(new PostCreateTask(this, savedInstanceState));

        return contentView;
    }

    @Override
    public void onDetach() {
        if (mTConnectAdapter != null) {
            TickeosLibraryInternal.removeResourceListener(mTConnectAdapter);
            mTConnectAdapter = null;
        }
        super.onDetach();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == IME_ACTION_ID_CUSTOM ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // A matching action is consumed even while the login button is disabled, so Enter
            // never reaches other handlers during a running login.
            if (mButtonLogin.isEnabled()) {
                onClick(mButtonLogin);
            }
            return true;
        }
        return false;
    }

    /**
     * The positive button's listener is replaced after show(), because the button exists only
     * then. This stops the default automatic dismiss, and ForgotPasswordDialogClickListener
     * receives the dialog so it can close it itself.
     */
    protected void onForgotPasswordNative(String username) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
        EditText editUsername = dialogView.findViewById(R.id.forgotpassword_username);
        if (editUsername != null) {
            if ((username != null) && username.length() > 0) {
                editUsername.setText(username);
                editUsername.setSelection(username.length());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_password_reset_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_set, null);
        builder.setNegativeButton(R.string.dialog_cancel, null);

        final AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ForgotPasswordDialogClickListener(this, editUsername, dialog));
        UiHelper.showKeyboard(editUsername);
    }

    /**
     * The page opens with no target fragment, so its outcome never reaches onActivityResult.
     */
    protected void onForgotPasswordWebview() {
        String url = BackendRegistry.getActiveBackend().getForgotPasswordUrl();
        String doneUrl = BackendRegistry.getActiveBackend().getForgotPasswordDoneUrl();
        String title = getString(R.string.login_btn_forgot_password_underline);
        BrowserInteractionFragment fragment = new BrowserInteractionFragment(url, doneUrl, null, title, false);
        getEosFragmentManager().addFragment(fragment, null, 0, null, true, "BrowserInteractionFragment", -1);
    }

    /**
     * Invalid input only marks the fields. Otherwise the order is: lock the form, show progress,
     * persist the checkbox state, close the keyboard, send the request.
     */
    protected void onLogin(String username, String password, boolean saveCredentialsToSmartLock) {
        if (isUsernameAndPasswordValid(username, password)) {
            setViewEnabled(false);
            updateProgressBar(true, "");
            saveCheckboxState(saveCredentialsToSmartLock);
            hideVirtualKeyboard();
            executeLoginRequest(username, password, saveCredentialsToSmartLock);
        }
    }

    public void onPostLogin() {
        // The context check skips all steps when the fragment is no longer attached. Otherwise it
        // clears the last ticket sync marker, unlocks the form, marks navigation as logged in and
        // fetches storages.
        if (getContext() != null) {
            SharedPrefs.removeValue(getContext(), MobileShopPrefKey.LAST_TICKET_SYNC);
            setViewEnabled(true);
            updateProgressBar(false, "");
            getNavigationController().setLoggedIn(true);
            new StorageRepository().fetchStorages(getContext());
        }
    }

    /**
     * Locks the form and shows the progress bar, with no text.
     */
    protected void onPreLogin() {
        setViewEnabled(false);
        updateProgressBar(true, "");
    }

    @Override
    public void onResume() {
        // Deferred activity results are replayed first, so a queued registration or TConnect
        // result is handled before the page view is tracked.
        super.onResume();
        replayDeferredActivityResults();
        TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_login));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are saved only while the fragment is visible, and trimmed, matching what
        // restoreTextViewInstanceState reads.
        if (isVisible()) {
            outState.putString(KEY_USERNAME, mEditTextUsername.getText().toString().trim());
            outState.putString(KEY_PASSWORD, mEditTextPassword.getText().toString().trim());
        }
    }

    @Override
    public void onTConnectServerClick(TConnectServer server) {
        startTConnectFragment(server);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reapplies the stored enabled state now that the views exist.
        setViewEnabled(mViewEnabled);
    }

    /**
     * A fully logged-in session is logged out first; the error dialog and error tracking happen
     * only while the fragment is resumed and attached.
     */
    protected void onWrongAuth(HttpResponseStatus status) {
        if (MobileShopSession.isFullyLoggedIn(mActivity)) {
            MobileShopSession.sendLogoutRequest(mActivity);
        }
        if (isResumed() && getActivity() != null) {
            ErrorDialogs.buildErrorDialog(getActivity(), status).show();
            TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(getActivity(), status, null).toString());
        }
    }

    /**
     * Stored as the string "true" or "false".
     */
    protected void saveCheckboxState(boolean checked) {
        SharedPrefs.saveString(getActivity(), MobileShopPrefKey.CHECKBOX_LOGIN, String.valueOf(checked));
    }

    /**
     * Example: after setAllowNameChange(false), setViewEnabled(true) still leaves the username
     * field disabled.
     */
    public void setAllowNameChange(boolean flag) {
        mAllowNameChange = flag;
        if (mEditTextUsername != null)
            mEditTextUsername.setEnabled(mViewEnabled && mAllowNameChange);
    }

    /**
     * Applies to login requests created after this call.
     */
    protected void setAutoLogout(boolean doLogout) {
        mDoAutoLogout = doLogout;
    }

    /**
     * Read in onCreateView to show the buy-without-registration button and the alternatives
     * separator.
     */
    public void setBuyAnonEnabled(boolean enable) {
        mBuyAnonEnabled = enable;
    }

    protected void setTConnectEnabled(boolean enable) {
        mTConnectEnabled = enable;
    }

    public void setTrackForgotPasswordButton(String trackForgotPasswordButton) {
        this.mTrackForgotPasswordButton = trackForgotPasswordButton;
    }

    public void setTrackLoginButton(String trackLoginButton) {
        this.mTrackLoginButton = trackLoginButton;
    }

    /**
     * The stored flag is always updated, but the views change only once onCreateView has assigned
     * the username field.
     */
    protected void setViewEnabled(boolean enabled) {
        mViewEnabled = enabled;
        if (mEditTextUsername != null) {
            mEditTextUsername.setEnabled(mViewEnabled && mAllowNameChange);
            mEditTextPassword.setEnabled(mViewEnabled);
            mCheckboxStayLoggedIn.setEnabled(mViewEnabled);
            if (mButtonLogin != null) mButtonLogin.setEnabled(mViewEnabled);
            mButtonRegister.setEnabled(mViewEnabled);
            mButtonPasswordForgot.setEnabled(mViewEnabled);
            mButtonBuyAnon.setEnabled(mViewEnabled);
            if (mTConnectRecyclerView != null)
                mTConnectRecyclerView.setEnabled(mViewEnabled);
        }
    }

    @Override
    protected void setupNavigation() {
        LogCat.w(TAG, "setupNavigation");
        getNavigationController().setTitle((CharSequence) "");
        updateProgressBar(false, "");
        getNavigationController().refresh();
    }

    /**
     * The target code REQUEST_TCONNECT lets a RESULT_OK from the browser finish the login through
     * onActivityResult.
     */
    protected void startTConnectFragment(TConnectServer server) {
        String headline = getString(R.string.headline_login);
        Fragment fragment = new TConnectBrowserFragment(server, headline);
        fragment.setTargetFragment(this, REQUEST_TCONNECT);
        startFragment(fragment, null);
    }
}
