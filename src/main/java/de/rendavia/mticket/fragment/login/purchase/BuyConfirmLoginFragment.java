/*
 * Login screen for the confirmation step of a purchase: the user re-enters credentials, and a
 * successful login goes on with the BuyRequestData stored in the arguments. The login button is
 * rebuilt from the cart's payment, becoming a PayPal button, a confirm label or a label built from
 * the cart price. After login the fragment initialises the payment, warns about removed products,
 * or fires a BuyRequest whose results BuyRequestHandler sends back through handleProductBuyInfo,
 * the PurchaseErrorHandler and the progress helpers. An int phase, saved across recreation,
 * decides whether the keyboard opens and whether fingerprint confirmation is prepared; a buy
 * request still running when state is saved is cancelled and fired again after recreation.
 */
package de.rendavia.mticket.fragment.login.purchase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.galtador.ui.R;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.biometric.BiometricAuth;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.fragment.PurchaseErrorHandler;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.context.CartContextHolder;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.helper.FingerprintHelper;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;

import java.math.BigDecimal;

/**
 * Login fragment used for the confirmation step of a purchase.
 * After a successful login, the buy request for the current purchase is fired.
 */
public class BuyConfirmLoginFragment extends BaseLoginFragment implements
        DialogInterface.OnCancelListener {
    /*
     * Intent Arguments
     */
    private static final String ARG_REQUEST = BuyConfirmLoginFragment.class
            .getName() + ".REQUEST";

    /**
     * Keys are prefixed with the class name to keep them apart from keys other classes write into
     * the same bundle.
     */
    private static final String ARG_REMEMBER_LOGIN = BuyConfirmLoginFragment.class.getName() + ".REMEMBER_LOGIN";

    private static final String ARG_PHASE = BuyConfirmLoginFragment.class
            .getName() + ".PHASE";

    private static final String ARG_REQUEST_PENDING = BuyConfirmLoginFragment.class
            .getName() + ".REQUEST_PENDING";

    /**
     * Package-private so BuyRequestHandler can pass failed responses to it; onCreateView creates
     * it once.
     */
    PurchaseErrorHandler errorHandler;

    /**
     * Read from the arguments in onCreate; onLoginSuccessfull and fireBuyRequest dereference it,
     * so the fragment needs arguments from the two-argument constructor.
     */
    BuyRequestData buyRequest;

    private boolean rememberLogin;

    /**
     * Values used: 0 lets onCreateView open the keyboard, 0 or 1 lets onResume prepare fingerprint
     * confirmation, and 2 is set by onCancel and at the end of every onResume.
     */
    private int phase = 0;

    /**
     * Kept so onSaveInstanceState can cancel a request that is still running.
     */
    private RequestTask<BuyResponse> buyTask;

    private BiometricAuth biometricAuth = null;

    /**
     * Creates the fragment for the given cart context and buy request. A non-persistent
     * cart context is stored in the arguments together with the buy request.
     *
     * @param cartContext the cart context of the purchase
     * @param buyRequest  the buy request to confirm
     */
    public BuyConfirmLoginFragment(CartContextProvider cartContext, BuyRequestData buyRequest) {
        this();
        // A new instance may have no arguments yet, so an empty bundle is created before anything
        // is put into it.
        if (this.getArguments() == null) {
            this.setArguments(new Bundle());
        }

        // only a non-persistent cart context is kept in the arguments
        if (!cartContext.isPersistent() && cartContext instanceof CartContextHolder) {
            CartContextHolder holder = (CartContextHolder) cartContext;
            getArguments().putParcelable(BaseCartFragment.ARG_CART_CONTEXT, holder);
        }

        // Keeping the buy request in the arguments lets onCreate read it back, also when the
        // framework recreates the fragment with the default constructor.
        getArguments().putParcelable(ARG_REQUEST, buyRequest);
    }

    /**
     * Default constructor. Required by the support library.
     * Please use {@link #BuyConfirmLoginFragment(CartContextProvider, BuyRequestData)}
     * whenever possible.
     */
    public BuyConfirmLoginFragment() {
        super();
    }

    private void fireBuyRequest() {
        LogCat.i("PurchaseConfirmationLoginFragment", "fireOrRefireBuyRequest() ");
        // prepareForPurchase runs on every call, including retries from onExecutePurchaseRetry and
        // the replay after recreation.
        buyRequest.prepareForPurchase();
        final BuyRequest request = new BuyRequest(getActivity(), buyRequest);
        // The fragment is both the task's owner and its error listener; the field is replaced on
        // each call, so onSaveInstanceState checks the latest task.
        buyTask = new BuyRequestHandler(this, this);
        buyTask.execute(request);
    }

    @Override
    protected void doAnonymousPurchase() {
        // nothing to do here
        throw new UnsupportedOperationException();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        // A null result intent is replaced with an empty one, so extras can be added and the base
        // class never receives null.
        final Intent resultData = data == null ? new Intent() : data;

        // Only request codes 28 and 29 with RESULT_OK get the buy data attached under
        // EXTRA_EXTRAS; all other results pass through unchanged.
        if (requestCode == 28 || requestCode == 29) {

            if (resultCode == Activity.RESULT_OK) {
                // pass the buy data back with the result
                final Bundle extras = new Bundle();
                putBuyData(buyRequest, extras);
                resultData.putExtra(BaseFragment.EXTRA_EXTRAS, extras);
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Phase 2 stops onCreateView from opening the keyboard and onResume from preparing
        // fingerprint confirmation.
        phase = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTrackLoginButton(getString(R.string.tickeos_tracking_purchase_confirmation_login_button_buy));

        setTrackForgotPasswordButton(getString(R.string.tickeos_tracking_purchase_confirmation_login_button_forgot_password));

        // Without ARG_REQUEST the field stays null.
        if (getArguments() != null && getArguments().containsKey(ARG_REQUEST)) {
            buyRequest = getArguments().getParcelable(ARG_REQUEST);
            LogCat.v("PurchaseConfirmationLoginFragment", "onCreate getArguments().containsKey(ARG_REQUEST)");
        }

        if (savedInstanceState != null) {
            // A restored phase of 1 creates the biometric helper right away, before onResume runs.
            phase = savedInstanceState.getInt(ARG_PHASE);

            if (phase == 1 && biometricAuth == null) {
                biometricAuth = new BiometricAuth();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Set before super.onCreateView so the flag is in place when the base layout is built.
        setBuyAnonEnabled(false);
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        setAllowNameChange(false);
        hideRegisterButtons();

        // The payment decides the button: with no payment, or the wallet id below, the base
        // buttons stay; a PayPal provider gets a PayPal button only when it is available; any
        // other payment gets the inline button with a text chosen below.
        Payment payment = getCartContextProvider().getCartContext().getPayment();
        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
        if (payment != null) {

            // Google Pay keeps the default buttons
            if (payment.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
                // do nothing here
            } else if (payment.getProvider().equalsIgnoreCase("paypal")) {
                final PayPalAvailability payPalAvail = new PayPalAvailability(getContext());
                // Paypal available?
                if (payPalAvail.checkAvailability(payment.getType()) == 0) {

                    mButtonContainer.removeAllViews();
                    View button;
                    if (!payment.hasAdditionalStep()) {
                        // Without an additional step the button buys directly; with one it
                        // proceeds, and the logo side depends on whether the resolved locale
                        // string equals de.
                        button = inflater.inflate(R.layout.tickeos_button_buy_with_paypal_logo_left, mButtonContainer, false);
                    } else {

                        if (LocaleHelper.resolveString(getContext().getResources(), "tickeos_locale").equals("de")) {
                            button = inflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_right, mButtonContainer, false);
                        } else {
                            button = inflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_left, mButtonContainer, false);
                        }
                    }

                    // The button was inflated with attachToRoot false, so it gets its id and is
                    // then added to the container explicitly.
                    button.setId(4321);
                    mButtonContainer.addView(button);

                    // The PayPal button becomes mButtonLogin, so its clicks and the keyboard
                    // action take the same login path.
                    mButtonLogin = button;
                    mButtonLogin.setOnClickListener(this);
                }
            } else {
                mButtonContainer.removeAllViews();
                View button = inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true);
                mButtonLogin = button.findViewById(R.id.btn_login);

                // Text choice: an additional step shows the confirm label; otherwise a known zero
                // price shows the validate label for a cart holding only credits and the
                // zero-price label for any other cart; a non-zero price shows the buy-for label;
                // with no cart price the short buy label is used.
                if (mButtonLogin instanceof Button) {
                    Button btn = (Button) mButtonLogin;

                    if (payment.hasAdditionalStep()) {
                        btn.setText(getString(R.string.login_btn_confirm));
                    } else if (cartPriceResponse != null && cartPriceResponse.getCartPrice() != null) {
                        CartPrice cartPrice = cartPriceResponse.getCartPrice();

                        // compareTo ignores scale, unlike equals, so 0.00 also counts as zero.
                        if (cartPrice.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                            if (getGlobalCartContext().hasOnlyCredits()) {
                                btn.setText(getString(R.string.login_btn_buy_validate));
                            } else {
                                btn.setText(getString(R.string.login_btn_buy_price_zero));
                            }
                        } else {
                            String value;
                            // Example: a fee whose total price is 5.50 puts 5.50 in the label
                            // instead of the bare cart price.
                            if (payment.hasFee() && payment.getFee().hasTotalPrice()) {
                                value = PriceFormatter.format(payment.getFee().getTotalPrice(), cartPrice.getCurrency());
                            } else {
                                value = PriceFormatter.format(cartPrice.getPrice(), cartPrice.getCurrency());
                            }
                            // The formatted price fills the placeholder in the localized buy-for
                            // string.
                            String text = String.format(getString(R.string.login_btn_buy_for), value);
                            btn.setText(text);
                        }
                    } else {
                        btn.setText(getString(R.string.login_btn_buy_short));
                    }
                }

                mButtonLogin.setVisibility(View.VISIBLE);
                mButtonLogin.setClickable(true);
                mButtonLogin.setOnClickListener(this);
            }
        }

        // Created once and reused when the view is rebuilt, so isDialogShowing below also covers
        // dialogs opened earlier.
        if (errorHandler == null) {
            errorHandler = new PurchaseErrorHandler(getActivity(),
                    getCartContextProvider(), this);
        }

        // The keyboard opens only in phase 0 and only while no error dialog is showing.
        if (!errorHandler.isDialogShowing() && phase == 0) {
            UiHelper.showKeyboard((View) mEditTextPassword);
        }

        // custom IME action label for the password field
        mEditTextPassword.setImeActionLabel(
                getResources().getString(R.string.login_btn_buy_short), 101);
        // The custom action id 101 is matched in onEditorAction, so the labelled key submits like
        // the button.
        mEditTextPassword.setOnEditorActionListener(this);

        if (mCheckboxStayLoggedIn != null) {
            mCheckboxStayLoggedIn.setText(mActivity.getResources().getString(R.string.login_confirm_chk_stay));
            // With the stay-logged-in preference off, the checkbox is unchecked and hidden;
            // otherwise it shows the saved confirm-purchase choice, which defaults to unchecked.
            if (!SharedPrefs.getBoolean(mActivity, MobileShopPrefKey.CHECKBOX_LOGIN, true)) {
                mCheckboxStayLoggedIn.setChecked(false);
                mCheckboxStayLoggedIn.setVisibility(View.INVISIBLE);
            } else {
                final boolean checbox_purchase = SharedPrefs.getBoolean(mActivity, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false);
                mCheckboxStayLoggedIn.setChecked(checbox_purchase);
                mCheckboxStayLoggedIn.setVisibility(View.VISIBLE);
            }
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        if (biometricAuth != null) {
            biometricAuth = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == 101) {
            // A disabled button blocks submission, but the action is still consumed by returning
            // true.
            if (mButtonLogin.isEnabled()) {
                onClick(mButtonLogin);
            }
            return true;
        }
        return false;
    }

    /**
     * A retry reuses the same buyRequest, and fireBuyRequest prepares it again.
     */
    @Override
    public void onExecutePurchaseRetry(CartContextProvider cartContext,
                                       BuyRequestData buyRequestData) {
        // ok simply fire the buy request again
        fireBuyRequest();
    }

    @Override
    public void onLoginSuccessfull(boolean rememberLogin) {
        // Kept so onSaveInstanceState can store it and onViewCreated can replay the login after
        // recreation.
        this.rememberLogin = rememberLogin;
        MobileShopSession.setConfirmedPurchase(mActivity, rememberLogin);

        // Three outcomes: payment initialisation when it is required, a dialog when the buy
        // request reports removed products, and otherwise progress is shown and the buy request
        // fired.
        if (isPaymentInitRequired(getCartContextProvider(), buyRequest)) {
            initPayment(getCartContextProvider(), buyRequest);
        } else if (buyRequest.getRemovedCount() > 0) {

            // The cart price is reloaded only when products remain and the summary fragment is
            // found by its tag.
            if (getCartContextProvider().getCartContext().getCartPriceRequestBody().getProductCount() > 0
                    && getEosFragmentManager().findFragmentByTag("SummaryFragment") != null) {
                // reload cart price if some products are still inside the cart
                ((SummaryFragment) getEosFragmentManager().findFragmentByTag("SummaryFragment")).reloadCartPrice();
            }

            // The dialog cannot be cancelled, so its button, which pops the back stack, is the
            // only way out.
            new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_buy_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_buy_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new BuyRemovedDialogListener(this))
                    .setCancelable(false).show();
        } else {
            ProgressHelper.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
            fireBuyRequest();
        }
    }

    @Override
    public void onPrePurchaseRetry() {
        // Shows the same progress state as a first purchase attempt before onPreRequest runs.
        ProgressHelper.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
        onPreRequest();
    }

    @Override
    public void onPurchaseCanceled() {
        // The confirmed state is reset, the interruption is reported and the cart context is
        // cleared before navigating to the root.
        MobileShopSession.resetConfirmedPurchase(getActivity(), false);
        TickeosLibraryInternal.notifyPurchaseInterrupted();
        clearGlobalCartContext();

        mActivity.getEosFragmentManager().popToRoot();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Fingerprint confirmation is prepared only in phase 0 or 1, with the permission granted,
        // the preference on (it defaults to true), backend support and an available fingerprint
        // reader.
        if (phase == 0 || phase == 1) {
            final boolean fingerprint_confirm = SharedPrefs.getBoolean(getContext(),
                    MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true);
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                if (fingerprint_confirm && BackendRegistry.getActiveBackend().supportsFingerprint() && FingerprintHelper.isAvailable(getContext())) {
                    biometricAuth = new BiometricAuth();
                }
            }
        }
        // Every resume ends in phase 2, so later resumes and view rebuilds skip both the
        // fingerprint setup and the keyboard.
        phase = 2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_REMEMBER_LOGIN, rememberLogin);

        outState.putInt(ARG_PHASE, phase);

        // A running buy task is cancelled and flagged; onViewCreated sees the flag and calls
        // onLoginSuccessfull with the saved rememberLogin to fire it again.
        if (buyTask != null && buyTask.isRunning()) {
            buyTask.cancel();
            outState.putBoolean(ARG_REQUEST_PENDING, true);
        }
    }

    @Override
    public void onStartingErrorHandling() {
        // Takes the form out of its busy state before the error handler shows its dialogs.
        onPostLogin();
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());
    }

    @Override
    public void onUnhandledError(HttpResponseStatus status) {
        onWrongAuth(status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null
                && savedInstanceState.getBoolean(ARG_REQUEST_PENDING, false)) {

            this.rememberLogin = savedInstanceState
                    .getBoolean(ARG_REMEMBER_LOGIN);
            this.onLoginSuccessfull(rememberLogin);
        }
    }

    @Override
    protected void onWrongAuth(HttpResponseStatus status) {

        // The dialog and the tracked message are both built from the same status.
        ErrorDialogs.buildErrorDialog(getActivity(), status).show();
        TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(getActivity(), status, null).toString());
    }

    @Override
    protected void saveCheckboxState(boolean checkboxState) {
        // Both values are stored as strings; turning confirm-purchase on also turns the
        // fingerprint confirmation preference off.
        SharedPrefs.saveString(getActivity(), MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, String.valueOf(checkboxState));
        if (checkboxState) {
            SharedPrefs.saveString(getActivity(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, String.valueOf(false));
        }
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().setTitle(mActivity.getResources().getString(R.string.headline_confirm));
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
}
