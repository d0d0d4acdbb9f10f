package de.rendavia.mticket.fragment.login.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.helper.RequestErrorHandler;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;
import app.galtador.ui.AuthenticationHandler;

/**
 * Login fragment that requests the cart price after login.
 */
public class CartPriceLoginFragment extends BaseLoginFragment
        implements AuthenticationHandler {
    /**
     * Key name for fragment argument (Bundle).
     * Used to store the cartprice request body.
     */
    private static final String ARG_CART_PRICE_KEY = CartPriceLoginFragment.class.getName() + ".REQUEST_BODY";
    /**
     * Key of the CartPriceResponse in the result intent that finishWithCartPrice delivers.
     */
    public static final String EXTRA_CART_PRICE_RESPONSE = CartPriceLoginFragment.class.getName() + ".CART_PRICE_RESPONSE";
    /**
     * Key of the CartPriceItem in the same result intent. The item may carry the anonymous flag
     * set in doAnonymousPurchase.
     */
    public static final String EXTRA_CART_PRICE_MODEL = CartPriceLoginFragment.class.getName() + ".REQUEST_BODY";
    private RequestErrorHandler errorHandler;
    private CartPriceItem cartPrice;
    /**
     * The running request, or null. It is replaced on each start, cancelled in onStop, and cleared
     * by the task itself once it resets.
     */
    RequestTask<?> pendingRequest;

    /**
     * Empty constructor needed
     * by system to (re-)create fragment without fragment argument.
     */
    public CartPriceLoginFragment() {
    }

    /**
     * Public constructor to build a
     * CartPriceLoginFragment object
     */
    public CartPriceLoginFragment(CartPriceItem cartPriceItem) {
        this();
        initArguments().putParcelable(ARG_CART_PRICE_KEY, cartPriceItem);
    }

    /**
     * Restarts the cart price request after a successful login.
     */
    @Override
    protected void onLoginSuccessfull(boolean loggedIn) {
        startRequest(3);
    }

    /**
     * Performs the request of the current CartPriceModel to the backend. After that, take the result,
     * pack it and finish this fragment with RESULT_OK.
     */
    @Override
    protected void doAnonymousPurchase() {
        MobileShopSession.setAnonymousMode(getActivity(), true);
        // Set on the item before startRequest, because the request is built from cartPrice and the
        // same item is handed back to the caller.
        cartPrice.getPurchaseInfo().setAnonymousAllowed(true);
        startRequest(2);
    }

    /**
     * Handle interrupted authentication process
     */
    @Override
    public void onUnauthorized() {
        // Reuses the wrong-credentials path with a 401 status built here.
        onWrongAuth(new HttpResponseStatus(401));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTConnectEnabled(true);
        // Read fragment argument
        Bundle args = getArguments();
        // The system restores the arguments on re-creation, so the item passed to the one-argument
        // constructor is available here in both cases.
        cartPrice = args.getParcelable(ARG_CART_PRICE_KEY);
        errorHandler = new RequestErrorHandler(getActivity(), getEosFragmentManager(), getCartContextProvider());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // buy anon only if the backend and the cart price allow it
        boolean anonAllowed = BackendRegistry.getActiveBackend().supportsAnonymousPurchase()
                && (!"none".equals(Clock.getAnonymousType(mActivity)));
        // Anonymous purchase needs all three: backend support, a clock setting other than "none",
        // and the cart price's own permission.
        anonAllowed = anonAllowed && cartPrice.getPurchaseInfo().isAnonymousAllowed();
        setBuyAnonEnabled(anonAllowed);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Replaces the base layout's buttons with the inline login button. mButtonLogin is pointed
        // at the new view so clicks still reach this fragment.
        mButtonContainer.removeAllViews();
        inflater.inflate(R.layout.tickeos_button_login_inline, mButtonContainer, true);

        mButtonLogin = mButtonContainer.findViewById(R.id.btn_login);
        mButtonLogin.setClickable(true);
        mButtonLogin.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        getNavigationController().setTitle(R.string.headline_login);
    }

    @Override
    public void onStop() {
        // Cancelled here so a response can't finish a fragment that is no longer started.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        super.onStop();
    }

    /**
     * Initiate transaction with the new session.
     * Do it asynchronously.
     */
    private void startRequest(int type) {

        setViewEnabled(false);
        updateProgressBar(true, "");

        // Only the newest request may deliver a result.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        CartPriceRequest request = CartPriceRequest.create(mActivity, cartPrice, type);
        pendingRequest = new CartPriceRequestTask(this, this, this).execute(request);
    }

    /**
     * Shows an error dialog unless the error handler handles the status.
     *
     * @param status
     */
    @Override
    public void onError(final HttpResponseStatus status) {
        if (!errorHandler.handle(status)) {
            // Use default error handling
            ErrorDialogs.buildErrorDialog(getActivity(), status).show();
            TrackingManager.getTracker().trackErrorEvent("global",
                    ErrorDialogs.getErrorMessage(getActivity(), status, null).toString());
        }
    }

    /**
     * Returns the response together with the item it was priced for, then leaves the fragment.
     */
    static void finishWithCartPrice(CartPriceLoginFragment fragment, CartPriceResponse response) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CART_PRICE_RESPONSE, response);
        intent.putExtra(EXTRA_CART_PRICE_MODEL, fragment.cartPrice);
        fragment.deliverResult(Activity.RESULT_OK, intent);
        fragment.getEosFragmentManager().popBackStack();
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Not required, because this fragment is where the login happens.
        return false;
    }
}
