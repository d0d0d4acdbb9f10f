/*
 * Abstract base fragment that sends a cart's buy request and routes the server's answer.
 * executeBuyRequest passes the body through login, fingerprint, payment-init and removed-product
 * checks, then fireOrRefireBuyRequest hands a BuyRequest to a BuyRequestHandler, whose success
 * callback lands in handleProductBuyInfo. That method dispatches on the response: browser handoff,
 * required payment parameters, errors shown on summary, product or customer-data fragments, or on
 * success it stores locations, credits, payment and prefill data, clears the shared cart and pops
 * to root. Fragments started for input return through onActivityResult with the buy body in a
 * bundle, and retryBuyRequest sends it again.
 */
package de.rendavia.mticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.galtador.ui.R;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.basecart.InsertLocationsTask;
import de.rendavia.mticket.buyticket.basecart.ReplaceCreditsTask;
import de.rendavia.mticket.buyticket.payment.DefaultPaymentStore;
import de.rendavia.mticket.buyticket.payment.PaymentDelegate;
import de.rendavia.mticket.buyticket.payment.PaymentParameterFragment;
import de.rendavia.mticket.buyticket.payment.PaymentParamsBuilder;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.TimeChangeListener;
import de.rendavia.mticket.customtabs.CustomTabsHelper;
import de.rendavia.mticket.fragment.PurchaseErrorHandler;
import de.rendavia.mticket.fragment.PurchaseCallbacks;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.login.purchase.BuyConfirmLoginFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.helper.FingerprintHelper;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.magnes.MagnesHelper;
import de.rendavia.mticket.model.WebRedirectInfo;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.customer.CustomerSessionInfo;
import de.rendavia.mticket.model.location.PlaceLocation;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.app.PaymentAppData;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.TickeosPostRequest;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingCart;
import de.rendavia.mticket.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchaseCallbacks for PurchaseErrorHandler, and listens to Clock only between onStart
 * and onStop.
 */
public abstract class BaseCartFragment extends BaseFragment implements PurchaseCallbacks, TimeChangeListener {
    /**
     * Each request code routes one kind of returning result in onActivityResult, so the codes must
     * stay distinct; codes not matched there go to the superclass.
     */
    protected static final int REQUEST_BUY_BY_DONE_URL = 27;
    private static final int REQUEST_BROWSER_BUY = 24;
    private static final int REQUEST_BUY_CUSTOMER_DATA_MISSING = 25;
    private static final int REQUEST_PAYMENT_PARAMETER = 26;
    protected static final int REQUEST_MOBILEPAY_PAYMENT = 28;
    public static final int REQUEST_GOOGLE_PAY = 29;
    public static final int REQUEST_FIRST_SUB = 30;

    private static final String TAG = "BaseCartFragment";

    /**
     * The keys carry the class name as a prefix so they cannot clash with keys other classes put
     * into the same Bundle.
     */
    private static final String KEY_REQUEST_PENDING = BaseCartFragment.class.getName() + ".REQUEST_PENDING";
    private static final String KEY_BUY_REQUEST_BODY = BaseCartFragment.class.getName() + ".BUY_REQUEST_BODY";
    private static final String ARG_PAGE = ProductListFragment.class.getName() + ".PAGE";
    protected static final String ARG_CART_CONTEXT = BaseCartFragment.class.getName() + ".CART_CONTEXT";

    /**
     * Set to true only in handleBrowserData once a done URI is registered; this class never resets
     * it.
     */
    public boolean mSaveTempCartPriceResponse;

    /**
     * Created once, on the first fireOrRefireBuyRequest, and then kept, so it stays bound to that
     * call's activity and cart context; BuyRequestHandler.onResponse reads it directly.
     */
    PurchaseErrorHandler mErrorHandler;
    /**
     * The task of the latest buy request; onSaveInstanceState checks it to decide whether a
     * purchase must be re-sent after recreation.
     */
    private RequestTask<BuyResponse> mRequestHandler;
    /**
     * Body of the most recently sent buy request, saved with the instance state while its request
     * is still running.
     */
    private BuyRequestData mBuyRequestBody;

    /**
     * Each background task is cancelled before a new one of its kind starts, so at most one insert
     * and one replace run from this fragment.
     */
    private AsyncTask<?, ?, ?> mInsertLocationDbTask;
    private AsyncTask<?, ?, ?> mReplaceCreditsDbTask;

    /**
     * Key for the buy body inside the EXTRA_EXTRAS bundle given to started fragments;
     * retryBuyRequest reads it back from that bundle.
     */
    private static final String EXTRA_BUY_BODY = BaseCartFragment.class.getName() + ".BUY_BODY";
    private static final String EXTRA_BUY_CONTEXT = BaseCartFragment.class.getName() + ".BUY_CONTEXT";



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when onSaveInstanceState recorded a running request and its body; the body goes
        // through executeBuyRequest again, so all its checks run a second time.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(BaseCartFragment.KEY_REQUEST_PENDING, false)
                && savedInstanceState.containsKey(BaseCartFragment.KEY_BUY_REQUEST_BODY)
                ) {
            BuyRequestData buyRequestBody = savedInstanceState.getParcelable(BaseCartFragment.KEY_BUY_REQUEST_BODY);
            executeBuyRequest(getCartContextProvider(), buyRequestBody);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogCat.v(TAG, "onCreate() this=" + this);

        // Needed so that onPrepareOptionsMenu is called to show or hide the cart item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The running request is cancelled and only its body kept, so after recreation
        // onViewCreated sends it once more rather than waiting on a task of the old instance.
        if (this.mRequestHandler != null && mRequestHandler.isRunning()) {
            mRequestHandler.cancel();
            outState.putBoolean(KEY_REQUEST_PENDING, true);
            outState.putParcelable(KEY_BUY_REQUEST_BODY, mBuyRequestBody);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Clock.addListener(this);
        // Refreshes the menu so the cart item and its count match the shared cart when the screen
        // comes back.
        if(this.getGlobalCartContext().getCartPriceRequestBody() != null) {
            this.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        Clock.removeListener(this);
        super.onStop();
    }

    /**
     * Called by {@link Clock} while the fragment is started, when the library's time jumps.
     */
    @Override
    public void onTimeChanged(long referenceTime) {
        // default implementation: nothing to do
    }

    /**
     * @return the page of inline server messages this screen shows, e.g. "inline_cart", or null
     */
    protected String getPageName() {
        return null;
    }

    @Override
    public void onPause() {
        // Persists the shared cart every time the fragment pauses, so cart changes survive leaving
        // the screen.
        CartContextStorage cartContextStorage = CartContextStorage.getInstance(this.getContext());
        cartContextStorage.saveCart();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from fragments started with setTargetFragment arrive here too. An OK result
        // carries the buy body under EXTRA_EXTRAS and is sent again through retryBuyRequest; any
        // other result code leaves the purchase as it is.
        switch (requestCode) {
            case REQUEST_BROWSER_BUY:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                    retryBuyRequest(b);
                }
                break;
            case REQUEST_MOBILEPAY_PAYMENT:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                    retryBuyRequest(b);
                }
                break;
            case REQUEST_BUY_BY_DONE_URL:
                // The done-URI registration is removed before the result code is checked, so it is
                // gone even after a cancelled payment.
                this.mActivity.removeDoneUri(data);
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                    // A bundle under the activity's DATA_EXTRA, when present, replaces the one
                    // under EXTRA_EXTRAS.
                    b = (data.getBundleExtra(TickeosActivity.DATA_EXTRA) != null)? data.getBundleExtra(TickeosActivity.DATA_EXTRA) : b;
                    retryBuyRequest(b);
                }
                break;
            case REQUEST_GOOGLE_PAY:
                getContext();
                break;
            case REQUEST_PAYMENT_PARAMETER:
            case REQUEST_BUY_CUSTOMER_DATA_MISSING:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                    retryBuyRequest(b);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Gathers origin, destination and via locations of every cart product into one list for a
     * single background insert. The timestamps count down from now across all products: with now
     * at 1000, product one's origin gets 1000, its destination 999 and its one via 998, and the
     * next product's origin gets 997.
     */
    private void saveLocation(BuyRequestData buyRequestData) {
        if (getActivity() != null) {
            long minimumTime = Clock.now();
            List<CartProduct> cartPrices = buyRequestData.getCartProducts();
            ArrayList<PlaceLocation> placeLocations = new ArrayList<PlaceLocation>();
            for (CartProduct cp : cartPrices) {
                ArrayList<PlaceLocation> locations = new ArrayList<PlaceLocation>();
                if (cp.getOriginLocation() != null) {
                    locations.add(cp.getOriginLocation());
                }
                if (cp.getDestinationLocation() != null) {
                    locations.add(cp.getDestinationLocation());
                }
                if (cp.getViaLocations() != null && cp.getViaLocations().size() > 0) {
                    locations.addAll(cp.getViaLocations());
                }

                // each location gets its own, descending timestamp
                for (PlaceLocation location : locations) {
                    if (location != null) {
                            location.setTimestamp(minimumTime);
                            placeLocations.add(location);
                            minimumTime--;
                    }
                }
            }

            insertLocations(placeLocations);
        }
    }

    /**
     * When the bought ticket has a validity begin, the valid tab is stored as last active so the
     * ticket list opens on it; the credits from the response are replaced whether or not a
     * validity begin exists.
     */
    private void choseTabToShowFromTicketValidityBegin(BuyResponse response) {
        if(getActivity() != null) {
            if(response.getTicketInfo() != null && response.getTicketInfo().getValidityBegin() != null){
                int firstTabToChoose = TicketListTabId.VALID.toInt();
                SharedPrefs.saveString(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, String.valueOf(firstTabToChoose));
            }
            replaceCredits(response.getCredits());
        }
    }

    /**
     * Uses the application context so the database task does not hold on to the fragment's
     * activity; with no context attached nothing is inserted.
     */
    private void insertLocations(List<PlaceLocation> locations) {
        if (mInsertLocationDbTask != null) {
            mInsertLocationDbTask.cancel(true);
        }
        if (getContext() != null) {
            Context context = getContext().getApplicationContext();
            mInsertLocationDbTask = new InsertLocationsTask(context, locations).execute();
        }
    }

    private void replaceCredits(List<CreditItem> creditsList) {
        if (mReplaceCreditsDbTask != null) {
            mReplaceCreditsDbTask.cancel(true);
        }

        if (getContext() != null) {
            Context context = getContext().getApplicationContext();
            mReplaceCreditsDbTask = new ReplaceCreditsTask(context, creditsList).execute();
        }
    }

    /**
     * Used by the error handler; it goes straight to sending and skips the checks in
     * executeBuyRequest.
     */
    @Override
    public void onExecutePurchaseRetry(CartContextProvider ctx, BuyRequestData buyData) {
        fireOrRefireBuyRequest(ctx, buyData);
    }

    @Override
    public void onPrePurchaseRetry() {
        ProgressHelper.show(getActivity());
        this.updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
        this.onPreRequest();
    }

    /**
     * Re-enables navigation and hides all progress before the error handler shows its own UI.
     */
    @Override
    public void onStartingErrorHandling() {
        getNavigationController().setNavigationEnabled(true);
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());
    }

    /**
     * A cancelled purchase throws the shared cart away and returns to the root screen after
     * notifying the library.
     */
    @Override
    public void onPurchaseCanceled() {
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());
        TickeosLibraryInternal.notifyPurchaseInterrupted();
        this.clearGlobalCartContext();
        this.mActivity.getEosFragmentManager().popToRoot();
    }

    @Override
    public void onUnhandledError(HttpResponseStatus status) {
        this.onError(status);
    }

    /**
     * A cart context passed in the arguments takes precedence over the shared storage;
     * getGlobalCartContext and clearGlobalCartContext always use the shared storage, whatever the
     * arguments hold.
     */
    public CartContextProvider getCartContextProvider() {
        if(this.getArguments() != null && this.getArguments().containsKey(ARG_CART_CONTEXT)) {
            return this.getArguments().getParcelable(ARG_CART_CONTEXT);
        } else {
            return CartContextStorage.getInstance(this.getContext());
        }
    }

    public CartContext getGlobalCartContext() {
        return CartContextStorage.getInstance(this.getContext()).getCartContext();
    }

    public void clearGlobalCartContext() {
        CartContextStorage.getInstance(this.getContext()).clearCart();
    }


    protected void handleAppData(BuyRequestData buyRequestData , BuyResponse response) {
        PaymentAppData appData = response.getAppData();
        if ("mobile_pay".equals(appData.getType())) {
            getContext();
            if (new AppAvailabilityCheck(getContext(), 3).getStatus() == 0) {
                getContext();
                getContext();
                startActivity(null);
                return;
            }
        } else if ("google_pay".equals(appData.getType())) {
            getContext();
        }
    }




    /**
     * The buy body is packed into a bundle first so whichever way the payment returns,
     * retryBuyRequest can send it again. For the browser type, a done URI is registered with the
     * activity under REQUEST_BUY_BY_DONE_URL before the URL opens in a custom tab. Every other
     * type opens an in-app browser fragment with the activity-generated redirect URL, POST data
     * and method, whose result also comes back under REQUEST_BUY_BY_DONE_URL.
     */
    public void handleBrowserData(final WebRedirectInfo response, BuyRequestData buyData) {
           Bundle extra = new Bundle();
           putBuyData(buyData, extra);
        if ("browser".equals(response.getType())) {
            if (response.getTrackingId() != null) {
                // A tracking id is submitted only when the response provides one.
                MagnesHelper.submit(getContext(), response.getTrackingId());
            }

            final Uri doneUri = buyData.getDoneUri();
            if (doneUri != null) {
                this.mActivity.putBrowserData(doneUri, this, REQUEST_BUY_BY_DONE_URL, extra);
                mSaveTempCartPriceResponse = true;
            }

            Uri uri = Uri.parse(response.getUrl());
            CustomTabsHelper.openCustomTab(mActivity, uri);
        } else {
            final Uri finalURI = this.mActivity.generateRedirectUrl(response, this, REQUEST_BROWSER_BUY, buyData);
            String title = getString(R.string.headline_payment_list);
            BrowserInteractionFragment browserFragment = new BrowserInteractionFragment(finalURI.toString(), response.getPostData(), response.getMethod(), title, true);
            Bundle e = browserFragment.initArguments();
            e.putParcelable(EXTRA_EXTRAS, extra);
            browserFragment.setTargetFragment(this, REQUEST_BUY_BY_DONE_URL);
            this.mActivity.getEosFragmentManager().showFragment(browserFragment, null, 0, null, true, "BrowserInteractionFragment", -1);
        }
    }

    /**
     * The bundle must hold a body under EXTRA_BUY_BODY. Redirect parameters for the context's
     * current payment are added to the body's payment parameters, and the body then passes every
     * check in executeBuyRequest again.
     */
    private void retryBuyRequest(Bundle bundle) {
        BuyRequestData buyData = bundle.getParcelable(EXTRA_BUY_BODY);
        HashMap<String, String> requestHeader = new HashMap<String, String>(3);
        PaymentParamsBuilder.addRedirectParams(this.mActivity, this.getCartContextProvider().getCartContext().getPayment(), requestHeader);
        buyData.addPaymentParams(requestHeader);
        this.executeBuyRequest(this.getCartContextProvider(), buyData);
    }

    /**
     * The order of the branches sets precedence: app data, then browser data, then a required
     * payment, then price, credit and payment errors, then product errors, then account errors.
     * Only when none applies is the purchase judged by ticket issued or order placed. Price,
     * credit and payment errors are merged into one list and shown on the summary for a persistent
     * cart, otherwise on the product screen.
     */
    public void handleProductBuyInfo(BuyRequestData buyRequestData, BuyResponse response) {
        ProgressHelper.hide(getActivity());
        updateProgressBar(false, "");

        // neither app nor browser data
        if (!response.hasBrowserData() && !response.hasAppData())
            MobileShopSession.setSessionActive(getActivity(), false);

        if (response.hasAppData()) {
            handleAppData(buyRequestData, response);

        } else if (response.hasBrowserData()) {
            handleBrowserData(response.getBrowserData(), buyRequestData);
        } else if (response.getRequiredPayment() != null) {
            addPayment(response.getRequiredPayment(), buyRequestData);
        } else if (response.hasPriceErrors() || response.hasCreditErrors() || response.hasPaymentErrors()) {

            ArrayList<PriceError> priceErrors = new ArrayList<>();
            priceErrors.addAll(response.getPriceErrors());
            priceErrors.addAll(response.getCreditErrors());
            priceErrors.addAll(response.getPaymentErrors());

            if (getCartContextProvider().isPersistent()) {
                handleRegularPurchase(priceErrors);
            } else {
                handleQuickCheckout(priceErrors);
            }
        } else if (response.hasProductErrors()) {
            handleProductErrors(response);
        } else if (response.hasAccountErrors()) {
            handleAccountErrors(buyRequestData, response);
        } else {
            // Either an issued ticket or a placed order counts as success; when neither is set,
            // the generic error dialog is shown.
            boolean ticketIssued = response.getTicketInfo() != null && response.getTicketInfo().isTicketIssued();
            boolean orderPlaced = response.isOrderPlaced();
            if (ticketIssued || orderPlaced) {
                // These steps all read the cart context or the buy body, so they must run before
                // clearGlobalCartContext empties the shared cart; storePaymentLocally, for one,
                // reads the payment from it.
                trackPurchaseFinished(buyRequestData);
                storePaymentLocally();
                saveLocation(buyRequestData);
                handleAnonymousPurchase(buyRequestData);
                choseTabToShowFromTicketValidityBegin(response);
                this.clearGlobalCartContext();
                this.mActivity.getEosFragmentManager().popToRoot();

                TickeosLibraryInternal.notifyPurchaseFinished(ticketIssued, orderPlaced);
            } else {
                handleUnknownError();
            }
        }
    }

    private void trackPurchaseFinished(BuyRequestData buyRequestData) {
        if (getContext() != null) {
            TrackingManager.getTracker().trackSaleEvent(getString(R.string.tickeos_tracking_sale_event_purchase_finished),
                    TrackingCart.getTrackingCartFromCart(buyRequestData, getContext()));
        }
    }

    /**
     * An existing summary fragment receives the errors and shows them at once if visible, or else
     * the back stack is popped to it. Without one, a new summary fragment is started with the
     * errors.
     */
    private void handleRegularPurchase(ArrayList<PriceError> priceErrors) {
        Fragment summaryFragment = this.mActivity.getEosFragmentManager().findFragment("SummaryFragment");
        if (summaryFragment != null) {
            SummaryFragment actSummary = ((SummaryFragment) summaryFragment);
            actSummary.setPriceErrors(priceErrors);

            if (actSummary.isVisible()) {
                actSummary.showPriceErrors();
            } else {
                this.mActivity.getEosFragmentManager().popBackStackTo("SummaryFragment", 0);
            }
        } else {
            LogCat.w(TAG, "handleProductBuyInfo: summary fragment not found to display errors");
            SummaryFragment summaryFrag = new SummaryFragment();
            summaryFrag.setPriceErrors(priceErrors);
            this.startFragment(summaryFrag, "SummaryFragment");
        }
    }

    /**
     * The product fragment receives the price errors and is brought back by popping the back stack
     * when it is not visible.
     */
    private void handleQuickCheckout(ArrayList<PriceError> priceErrors) {
        Fragment productFragment = this.getEosFragmentManager().findFragment("ProductFragment");
        if (productFragment != null) {
            ProductFragment actProduct = ((ProductFragment) productFragment);
            actProduct.setPrices(priceErrors);

            if (!actProduct.isVisible()) {
                this.getEosFragmentManager().popBackStackTo("ProductFragment", 0);
            }
        }
    }
    /**
     * Runs only when the backend allows anonymous purchase and customer prefill, the session is
     * anonymous and the body holds unregistered customer values. The checkbox flag is read from
     * those values: org.json's getBoolean accepts the strings "true" and "false", and a missing or
     * other value throws, leaving false. When true, the flag and all values as JSON, the checkbox
     * entry among them, are stored for the next purchase; when false, the flag is stored false and
     * the stored fields are cleared.
     */
    private void handleAnonymousPurchase(BuyRequestData buyRequestData) {
        if(!BackendRegistry.getActiveBackend().isAnonymousPurchaseEnabled() || !BackendRegistry.getActiveBackend().isCustomerPrefillEnabled()) {
            return;
        }
        MobileShopAuthType mobileShopAuthType = MobileShopSession.getAuthType(this.getContext());
        if(mobileShopAuthType == MobileShopAuthType.ANONYMOUS) {
            Map<String, String> unregisteredCustomerValues = buyRequestData.getUnregisteredCustomerValues();
            if(unregisteredCustomerValues.size() > 0) {
                JSONObject anonymousJsonObject = new JSONObject(unregisteredCustomerValues);
                boolean areValuesPrefilled = false;
                try {
                    areValuesPrefilled = anonymousJsonObject.getBoolean(MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(areValuesPrefilled) {
                    String prefill = String.valueOf(true);
                    SharedPrefs.saveString(this.getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, prefill);
                    SharedPrefs.saveString(this.getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, anonymousJsonObject.toString());
                } else {
                    String prefill = String.valueOf(false);
                    SharedPrefs.saveString(this.getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, prefill);
                    SharedPrefs.saveString(this.getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, null);
                }
                }
            }

    }

    private void handleUnknownError() {
        ErrorDialogs.buildErrorDialog(getActivity(), new HttpResponseStatus(-1)).show();
        TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(getActivity(), new HttpResponseStatus(-1), null).toString());
    }

    /**
     * Stores the payment used in this purchase as the selected payment in the default payment
     * store.
     */
    private void storePaymentLocally() {
        Payment payment = getPayment();
        if (payment != null) {
            new PaymentDelegate(new DefaultPaymentStore(this.getContext())).selectPayment(payment);
        }
    }

    /**
     * Opens customer-data entry for the missing fields with the customer info the server returned.
     * The buy body rides along under EXTRA_EXTRAS, and the target code makes an OK result come
     * back as REQUEST_BUY_CUSTOMER_DATA_MISSING so it is sent again.
     */
    private void handleAccountErrors(BuyRequestData buyRequestData, BuyResponse response) {
        //open customer fragment
        CustomerSessionInfo csi = new CustomerSessionInfo(response.getCustomerInfo());
        ArrayList<PriceError> fields = new ArrayList<>(response.getMissingCustomerFields());
        CustomerDataFragment custFragment = new CustomerDataFragment(fields, csi);

        custFragment.setTargetFragment(this, REQUEST_BUY_CUSTOMER_DATA_MISSING);

        Bundle b = new Bundle();
        putBuyData(buyRequestData, b);
        Bundle args = custFragment.initArguments();
        args.putParcelable(EXTRA_EXTRAS, b);
        startFragment(custFragment, null);
    }

    /**
     * The back stack is popped to the product fragment before its errors are set; when no product
     * fragment exists, no error is shown.
     */
    private void handleProductErrors(BuyResponse response) {
        Fragment prod = mActivity.getEosFragmentManager().findFragment("ProductFragment");
        if (prod != null) {
            ProductFragment prodFr = (ProductFragment) prod;

            mActivity.getEosFragmentManager().popBackStackTo("ProductFragment", 0);
            prodFr.setPrices(response.getProductErrors());
        }
    }

    protected void putBuyData(BuyRequestData data, Bundle extras) {
        extras.putParcelable(EXTRA_BUY_BODY, data);
    }

    protected void onPreRequest() {
        // override this with implementation
    }

    protected void onPostRequest() {
        // override this with implementation
    }

    /**
     * Runs the checks in order: an empty product list throws IllegalArgumentException. A
     * user-password or authorization session without a confirmed purchase, or an authorization
     * session without fingerprint authentication, is sent to login confirmation with the same
     * body. A payment that still needs initialising goes to initPayment. Only after that does a
     * body with removed products stop at a dialog, while any other body is sent.
     */
    public void executeBuyRequest(final CartContextProvider cartContext, final BuyRequestData requestData) {
        if (requestData.getProducts().size() <= 0) {
            throw new IllegalArgumentException("Missing products in buy request");
        }

        final MobileShopAuthType authType = cartContext.getCartContext().getAuthType();
        if (authType == MobileShopAuthType.AUTHORIZATION || authType == MobileShopAuthType.USER_PASSWORD) {
            if (!MobileShopSession.isConfirmedPurchase(this.getContext())) {
                final BuyConfirmLoginFragment fragment = new BuyConfirmLoginFragment(cartContext, requestData);
                this.startFragment(fragment, null);
                return;
            }
        }

        if (authType == MobileShopAuthType.AUTHORIZATION && !FingerprintHelper.isAuthenticated(getContext())) {
            final BuyConfirmLoginFragment fragment = new BuyConfirmLoginFragment(cartContext, requestData);
            this.startFragment(fragment, null);
            return;
        }
        if(this.isPaymentInitRequired(cartContext, requestData)) {
            this.initPayment(cartContext, requestData);
            return;
        }


        if (requestData.getRemovedProductCount() > 0) {
            // The summary reloads its price only if the cart still holds products; the body itself
            // is not sent, and the dialog's button pops back.
            if (cartContext.getCartContext().getCartPriceRequestBody().getProductCount() > 0) {
                final Fragment summary = this.getEosFragmentManager().findFragment("SummaryFragment");
                if (summary != null) {
                    ((SummaryFragment) summary).reloadCartPrice();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_buy_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_buy_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new ProductRemovedDialogListener(this))
                    .setCancelable(false);
            builder.show();
        } else {
            // Recorded here as well as in fireOrRefireBuyRequest, so the body is known before any
            // progress UI is shown.
            mBuyRequestBody = requestData;

            ProgressHelper.show(getActivity());
            // The progress views are looked up from this fragment's view before updateProgressBar
            // uses them, so getView() must be non-null, as it is from onViewCreated on.
            mProgressbarHorizontal = getView().findViewById(R.id.progressbar_horizontal);
            mProgressbarText = getView().findViewById(R.id.progressbar_text);
            this.updateProgressBar(true, getString(R.string.dialog_progress_wait_purchase));
            fireOrRefireBuyRequest(cartContext, requestData);
        }
    }

    /**
     * True only for the one wallet payment type tested here, and only when a field of its layout
     * blocks is absent from the filled payment fields or mapped to null. With fields a and b and
     * filled {a: "x"}, the result is true; with {a: "x", b: "y"} it is false. Every other payment
     * type, and a null payment, give false.
     */
    protected boolean isPaymentInitRequired(CartContextProvider cartContext, BuyRequestData requestData) {
        Payment payment = cartContext.getCartContext().getPayment();
        Map filledPaymentFields = requestData.getPaymentFields();
        LogCat.v(TAG, "isPaymentInitRequired payment=" + payment + " filledPaymentFields=" + filledPaymentFields);
        if(payment != null) {
            if ("logpay_wallet_google_pay".equals(payment.getType())) {
                for (LayoutBlock layoutBlock : payment.getLayoutBlocks()) {
                    for (ProductField paymentField : layoutBlock.getFields()) {
                        if (!filledPaymentFields.containsKey(paymentField.getName()) || filledPaymentFields.get(paymentField.getName()) == null) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void initPayment(CartContextProvider cartContext, BuyRequestData requestData) {
        Payment payment = cartContext.getCartContext().getPayment();
        cartContext.getCartContext().getCartPriceResponse().getPaymentApp();
        if(payment != null) {
            if ("logpay_wallet_google_pay".equals(payment.getType())) {
                if (payment.getInitParameters() != null) {
                    payment.getInitParameters();
                    getContext();
                    String message = getString(R.string.tickeos_payment_failed_googlepay);
                    ErrorDialogs.createBaseBuilder(getContext()).setMessage(message).show();
                    TrackingManager.getTracker().trackErrorEvent("global", message);
                } else {
                    String message = getString(R.string.tickeos_payment_failed_googlepay);
                    ErrorDialogs.createBaseBuilder(getContext()).setMessage(message).show();
                    TrackingManager.getTracker().trackErrorEvent("global", message);
                }
            }
        }

    }

    /**
     * Shared by first sends and retries: it records the body, runs the onPreRequest hook and
     * starts a BuyRequest with automatic retry on unauthorized turned off. AuthErrorCallback is
     * the task's authentication handler, and this fragment is its request callback.
     */
    protected void fireOrRefireBuyRequest(final CartContextProvider cartContext, final BuyRequestData requestData) {
        BuyRequestHandler handler;

        LogCat.i(TAG, "fireOrRefireBuyRequest() ");

        mBuyRequestBody = requestData;
        this.onPreRequest();

        final TickeosPostRequest<BuyResponse> request = new BuyRequest(getActivity(), requestData);
        request.setRetryOnUnauthorized(false);

        AuthErrorCallback authCallback = new AuthErrorCallback(this, cartContext, requestData);
        if (mErrorHandler == null) {
            mErrorHandler = new PurchaseErrorHandler(getActivity(), cartContext, this);
        }

        handler = new BuyRequestHandler(this, authCallback, this, requestData, cartContext);
        mRequestHandler = handler.execute(request);
    }

    /**
     * These getters return null when no cart context provider is available; the setters below do
     * no such check.
     */
    protected Payment getPayment() {
        if(getCartContextProvider() == null) {
            return null;
        }
        return getCartContextProvider().getCartContext().getPayment();
    }

    protected CartPriceItem getCartPriceRequestBody(){
        if(getCartContextProvider() == null) {
            return null;
        }
        return this.getCartContextProvider().getCartContext().getCartPriceRequestBody();
    }

    private CartPriceResponse getCartPriceResponse(){
        if(getCartContextProvider() == null) {
            return null;
        }
        return this.getCartContextProvider().getCartContext().getCartPriceResponse();
    }
    private MobileShopAuthType getCartAuthType(){
        if(getCartContextProvider() == null) {
            return null;
        }
        return this.getCartContextProvider().getCartContext().getAuthType();
    }

    private void setCartPriceRequestBody(CartPriceItem cartPrice){
         this.getCartContextProvider().getCartContext().setCartPriceRequestBody(cartPrice);
    }
    private void setCartPriceResponse(CartPriceResponse cartPriceResponse){
        this.getCartContextProvider().getCartContext().setCartPriceResponse(cartPriceResponse, this.getContext());
    }

    private void setPayment(Payment payment) {
        this.getCartContextProvider().getCartContext().setPayment(payment);
    }
    private void setCartAuthType(MobileShopAuthType cartAuthType) {
        this.getCartContextProvider().getCartContext().setAuthType(cartAuthType);
    }

    /**
     * A stored payment needs no further input, so nothing happens; a payment with layout blocks
     * asks the user for its parameters; anything else shows a generic error.
     */
    private void addPayment(Payment payment, BuyRequestData paymentDetails) {
        if (payment.isStored()) {
            return;
        } else if (payment.hasLayoutBlocks()) {
            this.showPaymentParameterFragment(payment, paymentDetails);
        } else {
            final String message = getString(R.string.error_unknown_error_occured);
            ErrorDialogs.createBaseBuilder(getContext()).setMessage(message).show();
            TrackingManager.getTracker().trackErrorEvent("global", message);
        }
    }
    /**
     * The buy body goes under EXTRA_EXTRAS and the target code is REQUEST_PAYMENT_PARAMETER, so an
     * OK result from the parameter screen is sent again through retryBuyRequest.
     */
    private void showPaymentParameterFragment(Payment payment, BuyRequestData buyRequestData) {
        final PaymentParameterFragment paymentParamFragment = new PaymentParameterFragment(payment, true, buyRequestData);

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_BUY_BODY, buyRequestData);

        Bundle args = paymentParamFragment.initArguments();
        args.putParcelable(EXTRA_EXTRAS, bundle);

        paymentParamFragment.setTargetFragment(this, REQUEST_PAYMENT_PARAMETER);
        this.getEosFragmentManager().showFragment(paymentParamFragment, null, 0, null, true, "PaymentParameterFragment", -1);
    }

    /**
     * When this fragment was started by the summary, a single pop returns to it. Otherwise the
     * back stack is popped to an existing summary, or a new one is shown.
     */
    protected void showSummaryFragment(){
        if(this.getTargetFragment() instanceof  SummaryFragment ){
            this.getEosFragmentManager().popBackStack();
        }else{
            if (mActivity.getEosFragmentManager().findFragment("SummaryFragment") != null) {
                mActivity.getEosFragmentManager().popBackStackTo("SummaryFragment", 0);
            } else {
                SummaryFragment summaryFragment = new SummaryFragment();
                this.mActivity.getEosFragmentManager().showFragment(summaryFragment, null, 0, null, true, "SummaryFragment", -1);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_cart) {
            this.showSummaryFragment();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The cart item is visible only when the backend has a cart, the user is logged in and the
     * shared cart holds products or credits. The count badge is set only when there are products,
     * so a credits-only cart shows no number. Two products give the text "2" and the plural
     * talkback string for quantity 2.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_cart);
        if (item != null) {
            CartContext globalCtx = this.getGlobalCartContext();
            CartPriceItem body = globalCtx.getCartPriceRequestBody();
            boolean cartEnabled = BackendRegistry.getActiveBackend().isCartEnabled();
            boolean cartHasProducts = body != null && (!body.getCart().getProducts().isEmpty() || body.getCart().hasCredits());
            boolean allowTicketBuy = cartEnabled && MobileShopSession.isLoggedIn(getActivity()) && cartHasProducts;

            if (allowTicketBuy) {
                View mainView = item.getActionView();
                TextView cartQuantityView = mainView.findViewById(R.id.tickeos_menu_item_cart_quantity);
                if (cartQuantityView != null && !body.getCart().getProducts().isEmpty()) {
                    cartQuantityView.setText(String.valueOf(body.getCart().getProducts().size()));
                    String talkback = this.getContext().getResources().getQuantityString(R.plurals.tickeos_talkback_cart_menu, body.getCart().getProducts().size(), body.getCart().getProducts().size());
                    mainView.setContentDescription(talkback);
                }
                // A custom action view does not trigger onOptionsItemSelected by itself, so its
                // clicks are forwarded through CartMenuClickListener.
                mainView.setOnClickListener(new CartMenuClickListener(this, item));
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }


}
