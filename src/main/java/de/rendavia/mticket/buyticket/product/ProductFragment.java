/*
 * Shows one product as a form of fields, keeps a backend price for the current values and leads
 * the user through login, customer data, payment and summary to a purchase. onCreate picks the
 * product source from the arguments and may load it in the background; onProductLoaded and
 * bindProductView then build the fields through showProductDetails and fill them from cartProduct.
 * Each field change marks cartDirty and restarts a 100 ms timer whose RefreshRunnable calls
 * preValidateProduct, which prices a copy of the global cart; handleCartPriceResponse shows the
 * price and picks a quick-checkout payment. A buy runs proceedToBuy, addCartItem, then
 * validateAndSubmit, loadCreditsAndHandle and handleCartValidityInfo, all sharing guid, cartDirty,
 * cartPriceRequestBody and cartPriceResponse.
 */
package de.rendavia.mticket.buyticket.product;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.LibraryProductResolver;
import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.ResourceListener;
import de.rendavia.mticket.SimpleProductResolver;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibraryBaseProduct;
import de.rendavia.mticket.TickeosLibraryProduct;
import de.rendavia.mticket.TickeosLibrarySimpleProduct;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.beacon.Beacon;
import de.rendavia.mticket.beacon.BeaconInspectionListener;
import de.rendavia.mticket.beacon.BeaconScanner;
import de.rendavia.mticket.buyticket.dashboard.CategoryListener;
import de.rendavia.mticket.buyticket.dashboard.LoadCreditsTask;
import de.rendavia.mticket.buyticket.dashboard.LoadProductTask;
import de.rendavia.mticket.buyticket.payment.DefaultPaymentStore;
import de.rendavia.mticket.buyticket.payment.PaymentDelegate;
import de.rendavia.mticket.buyticket.payment.PaymentHelper;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.buyticket.payment.PaymentParamsBuilder;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.ParcelUtils;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextHolder;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.login.purchase.CartPriceLoginFragment;
import de.rendavia.mticket.helper.LoadingHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.customer.CustomerSessionInfo;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductDetails;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.ticket.action.TickeosTicketAction;
import de.rendavia.mticket.modelutils.BuyDataUtils;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.request.contingent.ContingentRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.tracking.TrackingProduct;
import de.rendavia.mticket.view.FieldBlock;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.FieldListBuilder;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.rendavia.mticket.view.buttons.ProceedButton;
import de.rendavia.mticket.view.container.CustomerConsentView;
import de.rendavia.mticket.view.container.QuickCheckOutContainer;
import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.dateslider.DateSliderView;
import de.rendavia.mticket.view.viewtypes.DefaultDisplayViewType;
import de.rendavia.mticket.view.viewtypes.TicketUserViewType;

import app.galtador.ui.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Shows a product with its fields and adds it to the shopping cart.
 * For timetable products a {@link DateSlider} is initialised and the validity hint may be shown.
 */
public class ProductFragment extends BaseCartFragment implements View.OnClickListener,
        BeaconInspectionListener, CategoryListener, LoadProductTask.ProductLoadedListener,
        ProductLoadTask.ProductLoadCallback, ProductDetailCallback,
        PersonalTopSellerCallback, ResourceListener,
        QuickCheckOutContainer.CheckOutListener, FormField.FieldListener, FavoriteSaveCallback {
    /**
     * Every key is built from the class name, so these entries do not clash with keys that other
     * fragments put into the same bundles.
     */
    private static final String FAVOURITE_KEY = ProductFragment.class.getName() + ".FAVOURITE";
    public static final String FAVOURITE_ID_KEY = ProductFragment.class.getName() + ".FAVOURITE_ID";
    public static final String PERSONAL_TOPSELLER_ID_KEY = ProductFragment.class.getName() + ".PERSONAL_TOPSELLER_ID";
    public static final String GUID_KEY = ProductFragment.class.getName() + ".GUID";
    public static final String CART_PRODUCT_KEY = ProductFragment.class.getName() + ".CART_PRODUCT";
    public static final String TICKET_ACTION_KEY = ProductFragment.class.getName() + ".TICKET_ACTION";
    /**
     * Holds the same string as CART_PRODUCT_KEY, but it is only written to and read from the saved
     * instance state, while CART_PRODUCT_KEY is read from the arguments.
     */
    static final String CART_PRODUCT_STATE_KEY = ProductFragment.class.getName() + ".CART_PRODUCT";
    private static final String QUICKBUY_TYPE_KEY = ProductFragment.class.getName() + ".QUICKBUY_TYPE";
    private static final String QUICKBUY_CONTEXT_KEY = ProductFragment.class.getName() + ".QUICKBUY_CONTEXT";
    static final String LOCAL_CHANGES_KEY = ProductFragment.class.getName() + ".LOCAL_CHANGES";

    private static final String TAG = "ProductFragment";

    /**
     * Holds the latest LoadCreditsTask; each new one cancels the one before it, and onStop cancels
     * whatever is still running.
     */
    private AsyncTask<?, ?, ?> dashboardTask;

    private View emptyView;

    private ViewGroup inflationArea;

    private Button unregisteredBuyButton;
    private ProgressBar progressBar;

    private ScrollView parentView;
    private TextView priceText;

    /**
     * Set only when the fragment is opened with a library product or a simple library product;
     * when it is set, the first price answer is checked against its price and currency.
     */
    private TickeosLibraryBaseProduct libraryProduct;

    private BeaconScanner beaconManager;

    /**
     * Created lazily by getCartContextProvider and saved with the instance state; for quick
     * checkout (types 1 and 2) it holds a copy of the global cart context plus the chosen payment,
     * so the global cart is not changed.
     */
    private CartContextHolder quickBuyContextHolder;
    private PayPalAvailability payPalAvailability;

    /**
     * Working copy of the global cart's request body made by copyCartPriceRequestBody; changes to
     * it reach the global cart only when validateAndSubmit stores it there.
     */
    CartPriceItem cartPriceRequestBody;
    /**
     * Last price answer from the backend; the product inside it is found by guid. It is dropped
     * after a normal buy and after customer data was entered, so a stale answer is not submitted.
     */
    CartPriceResponse cartPriceResponse;
    /**
     * The product entry as last built from the fields, or prefilled from the arguments, a
     * favourite, a top seller or the saved state; bindProductDetails fills the fields from its
     * JSON form.
     */
    CartProduct cartProduct;

    /**
     * Payment chosen by handleCartPriceResponse for quick checkout; onCreateView clears it so the
     * next price answer chooses again.
     */
    private Payment payment;

    private FavoriteItem favouriteProduct;

    private Product product;

    /**
     * Price or validation request in flight; a new request cancels it first so an older answer
     * cannot overwrite a newer one, and onDestroyView cancels it too.
     */
    RequestTask<CartPriceResponse> cartPriceRequest;

    private MobileShopAuthType authType;

    private ProceedButton proceedButton;
    private CustomerConsentView customerConsentView;
    private QuickCheckOutContainer quickCheckOutContainer;

    private FieldListBuilder fieldGroup;
    private ProductFieldHandler fieldHandler;

    private String origin;

    /**
     * Price errors kept so bindProductView can apply them again to a rebuilt field handler;
     * cleared in onDestroyView.
     */
    private List<PriceError> prices;

    /**
     * Buy type used by the quick-checkout button: handleCartPriceResponse sets 1 when logged in, 2
     * for an anonymous product and 0 otherwise; 3 is only passed in for the unregistered buy and
     * is turned into 0 by addCartItem.
     */
    private int buyType;

    private AsyncTask<?, ?, ?> productLoadTask;

    private ViewGroup navigationGroup;
    private TextView quickBuyFeeText;

    /**
     * Identifies this fragment's product inside the cart; every lookup in a price answer uses it.
     * It comes from the arguments or the saved state, or ensureGuid creates a random UUID.
     */
    String guid;

    private AsyncTask<?, ?, ?> productDetailTask;
    private AsyncTask<?, ?, ?> loadProductTask;

    /**
     * Set by markCloseOnDone: the view stays invisible, the favourite save dialog opens after
     * binding, and the fragment pops itself after saving or cancelling.
     */
    private boolean closeOnDone;

    /**
     * Turns true at the end of bindProductView; before that scheduleRefresh only marks the cart
     * dirty and setLoading leaves the buttons alone.
     */
    private boolean viewReady = false;

    private boolean showValidityHint = true;

    /**
     * The price and currency comparison with libraryProduct runs only for the first answer that
     * reaches handleCartPriceResponse, which clears this flag at its end.
     */
    private boolean checkPriceMatch = true;

    /**
     * Read by addCartItem, where true skips the contingent check, and reset by
     * handleCartPriceResponse.
     */
    boolean priceRefreshPending = false;

    /**
     * True when the global cart already holds a product with this guid, that is, an existing cart
     * entry is being edited; it enables the buy button before any price arrives and silences
     * change notifications while the fields are built.
     */
    private boolean hasCartProduct = false;

    /**
     * Set once the user edits a field after the fields were built; it stops onCreateView from
     * replacing cartProduct with the global cart's version, survives recreation, and a normal buy
     * resets it.
     */
    private boolean localChanges = false;

    /**
     * True once showProductDetails has built the fields for the current view; onCreateView resets
     * it so the fields are rebuilt inside the new view.
     */
    private boolean viewInflated = false;

    /**
     * 1 means the price no longer matches the fields and must be requested again, 0 means
     * cartPriceResponse is current; preValidateProduct does nothing at 0 unless a ticket action is
     * pending.
     */
    int cartDirty = 0;

    private Handler handler = new Handler();
    /**
     * Runs preValidateProduct when the debounce timer of scheduleRefresh expires.
     */
    private Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Set and cleared by the beacon inspection callbacks; while true, proceedToBuy shows an info
     * dialog instead of buying.
     */
    private boolean ticketInspectionInProgress = false;

    /**
     * True while the code itself fills fields, so onFieldChanged neither counts the fill as a user
     * change nor schedules a price request.
     */
    private boolean suppressChangeNotify = false;

    /**
     * When false, addCartItem does not put the product into the cart's product list; it turns
     * false when an answer reports the cart as replaced, and adjustButtonState also uses it as its
     * showPrices input.
     */
    private boolean updateCart = true;

    /**
     * With a ticket action the product is loaded from pendingProductIdentifier in onViewCreated
     * and priced right after loading, bypassing the visibility and dirty checks of
     * preValidateProduct.
     */
    private TickeosTicketAction ticketAction = null;
    private ProductIdentifier pendingProductIdentifier = null;

    /**
     * Set by onActivityResult so that the following onViewCreated binds the existing view instead
     * of loading the ticket action's product again.
     */
    private boolean activityResultReceived = false;

    public ProductFragment() {}

    public ProductFragment(ProductIdentifier productIdentifier, String guid) {
        this();
        // onCreate parses this string with Gson back into a ProductIdentifier, so toDisplayString
        // has to produce the JSON form of the identifier.
        initArguments().putString("product_identifier", productIdentifier.toDisplayString());
        initArguments().putString(GUID_KEY, guid);
    }

    public ProductFragment(TickeosLibraryProduct product) {
        this();
        initArguments().putParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT", product);
    }

    /**
     * The static methods below let other classes of this package reach private members of a
     * fragment instance.
     */
    static void handleCartPriceResponse(ProductFragment fragment, CartPriceResponse response) {
        fragment.handleCartPriceResponse(response);
    }

    static void setPriceVisible(ProductFragment fragment, boolean visible) {
        fragment.setPriceVisible(visible);
    }

    /**
     * Ignores the task argument, clears the fragment's request field and returns null.
     */
    static RequestTask clearCartPriceRequest(ProductFragment fragment, RequestTask task) {
        fragment.cartPriceRequest = null;
        return null;
    }

    static CartProduct buildCartPriceItem(ProductFragment fragment, boolean first, boolean second) {
        return fragment.buildCartPriceItem(first, second);
    }

    static void addCartItem(ProductFragment fragment, CartProduct cardProd, int type) {
        fragment.addCartItem(cardProd, type);
    }

    /**
     * Prices the current field values without buying. The product is built from the fields,
     * completed with product data, and put into a fresh copy of the global request body, replacing
     * an equal entry or being appended; then the price hides behind the progress bar and both buy
     * controls are disabled while the request runs. Without a ticket action nothing happens unless
     * the fragment is visible, the cart is dirty, the fields exist and the product is enabled.
     */
    final void preValidateProduct() {
        if (ticketAction == null) {
            if (!isVisible() || cartDirty == 0 || fieldHandler == null) {
                return;
            }
            if (product == null || product.isDisabled()) {
                return;
            }
        }

        if (cartPriceRequest != null) {
            cartPriceRequest.cancel();
        }

        int mode = 0;
        // validate returns true when a field is invalid; the result only chooses the request mode
        // below, it does not stop the request.
        boolean invalid = fieldHandler.validate(false);

        // buildCartPriceItem also replaces the cartProduct field with the new entry.
        CartProduct cardProd = buildCartPriceItem(false, false);
        if (cardProd != null) {
            // The copy is taken after the entry is built so each request starts from the current
            // global cart.
            copyCartPriceRequestBody();

            cardProd.applyProduct(getContext(), product);

            cardProd.prepare();

            cardProd.setProductData(product.getProductData());

            List<CartProduct> cartProducts = cartPriceRequestBody.getCart().getProducts();
            // indexOf relies on CartProduct.equals; an equal entry is replaced in place, otherwise
            // the product is added at the end.
            int idx = cartProducts.indexOf(cardProd);

            if (idx == -1) {
                cartProducts.add(cardProd);
            } else {
                cartProducts.set(idx, cardProd);
            }

            // Cleared before sending, so a field change while the request runs sets it again and
            // schedules another request.
            cartDirty = 0;

            updateProgressBar(true, null);
            setPriceVisible(false);

            setBuyButtonEnabled(false);
            setQuickCheckOutEnabled(false);

            // mode 2 includes the login in the validation, mode -1 is used for invalid fields
            if (!invalid) {
                // Mode 2 is chosen only when the backend allows anonymous purchase, the product is
                // anonymous, the anonymous type setting is not "none" and the session is NONE or
                // ANONYMOUS; for example, an AUTHORIZATION session keeps mode 0.
                boolean loginRequired = false;
                if (BackendRegistry.getActiveBackend().isAnonymousPurchaseEnabled() && this.product.isAnonymous()
                        && !"none".equals(Clock.getAnonymousType(getActivity()))) {
                    MobileShopAuthType sessionAuthType = MobileShopSession.getAuthType(getActivity());
                    loginRequired = sessionAuthType == MobileShopAuthType.NONE
                            || sessionAuthType == MobileShopAuthType.ANONYMOUS;
                }
                if (loginRequired) {
                    mode = 2;
                }
            } else if (!this.product.requiresFullValidation()) {
                mode = -1;
            }

            CartPriceRequest request = CartPriceRequest.create(mActivity, cartPriceRequestBody, mode);
            // The task is kept so the next call, addCartItem or onDestroyView can cancel it.
            cartPriceRequest = new ProductPriceRequest(this, this).execute(request);
            return;
        }
        // buildCartPriceItem returns null only when there is no field handler.
        LogCat.e(TAG, "preValidateProduct: message= cardProd == null");
    }

    private void setQuickCheckOutEnabled(boolean enabled) {
        if (quickCheckOutContainer != null) {
            quickCheckOutContainer.setEnabled(enabled);
        }
    }

    static void setQuickCheckOutEnabled(ProductFragment fragment, boolean enabled) {
        if (fragment.quickCheckOutContainer != null) {
            fragment.quickCheckOutContainer.setEnabled(enabled);
        }
    }

    /**
     * Debounces price requests: each change removes the pending runnable and posts it again 100 ms
     * later. For changes at 0, 40 and 80 ms one request starts at about 180 ms. Before viewReady
     * only cartDirty is set, and onResume or a later change starts the timer.
     */
    private void scheduleRefresh() {
        cartDirty = 1;
        if (viewReady) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 100L);
        }
    }

    /**
     * Makes cartPriceRequestBody a deep copy of the global body taken through a Parcel; unless the
     * backend disables cart guids, this fragment's guid is first set as current guid on the global
     * body, so both carry it.
     */
    private void copyCartPriceRequestBody() {
        CartPriceItem requestBody = getGlobalCartContext().getCartPriceRequestBody();
        if (!BackendRegistry.getActiveBackend().isCartGuidDisabled()) {
            requestBody.getCart().setCurrentGuid(guid);
        }
        // work on a copy, so that the global cart stays untouched
        Parcel parcel = Parcel.obtain();
        cartPriceRequestBody = ParcelUtils.copy(parcel, requestBody, CartPriceItem.class.getClassLoader());
        // The Parcel goes back to the pool once the copy is read from it.
        parcel.recycle();
    }

    /**
     * Shows the fee text only when the chosen payment has a fee with quick-checkout text;
     * quickBuyFeeText must already be bound by onCreateView.
     */
    private void updateQuickBuyFee() {
        if (payment != null && payment.hasFee() && payment.getFee().hasQuickCheckoutText()) {
            quickBuyFeeText.setText(payment.getFee().getQuickCheckout());
            quickBuyFeeText.setVisibility(View.VISIBLE);
            return;
        }
        quickBuyFeeText.setVisibility(View.GONE);
    }

    @Override
    public CartContextProvider getCartContextProvider() {
        if (quickBuyContextHolder == null) {
            quickBuyContextHolder = new CartContextHolder();
        }
        return quickBuyContextHolder;
    }

    @Override
    public void notifyFieldPermissionRequired(String fieldValue) {
        super.notifyFieldPermissionRequired(fieldValue);

        // When not resumed the request waits; onResume asks for required permissions once a field
        // handler exists.
        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        activityResultReceived = true;
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }

        // 31 is the request code of the login fragment opened by addCartItem; on success the login
        // counts as accepted and validation continues with the cart model and answer the login
        // fragment returned.
        if (requestCode == 31) {
            if (resultCode == Activity.RESULT_OK) {
                getGlobalCartContext().setLoginAccepted(true);
                CartPriceItem cartPrice = data.getParcelableExtra(CartPriceLoginFragment.EXTRA_CART_PRICE_MODEL);

                CartPriceResponse cartPriceResponse = data.getParcelableExtra(CartPriceLoginFragment.EXTRA_CART_PRICE_RESPONSE);
                // A replaced cart already contains the product, so addCartItem must not add it
                // again.
                if (cartPriceResponse != null && cartPriceResponse.isCartReplaced()) {
                    updateCart = false;
                }
                validateAndSubmit(buyType, cartPrice, cartPriceResponse);
            }
        } else if (requestCode == 30) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    String username = data.getExtras().getString("customerUsername");

                    if (username != null && username.length() > 0) {
                        MobileShopSession.setUsername(getActivity(), username);
                    }
                }

                // prevent re-use of cart response
                cartPriceResponse = null;
                updateCart = true;

                proceedToBuy(this.buyType);
            }
        } else if (requestCode == 29) {
            // On success the buy data built from the quick-buy context, including the customer
            // idempotency key, is attached to the result intent's extras; the view is bound again
            // in either case.
            if (resultCode == Activity.RESULT_OK && quickBuyContextHolder != null) {
                Bundle extras = new Bundle();
                putBuyData(buildBuyRequestData(getCartContextProvider().getCartContext(), true), extras);
                data.putExtra(BaseFragment.EXTRA_EXTRAS, extras);
            }
            bindProductView(null);
        } else if (requestCode == 27) {
            final Context context = getContext();
            MobileShopPrefKey key = MobileShopPrefKey.TEMP_BUY_RESPONSE;
            if (SharedPrefs.contains(context, key)) {
                final String jsonCartPriceRes = SharedPrefs.getString(getContext(), key, null);
                try {
                    if ((cartPriceResponse = GsonProvider.getGson().fromJson(jsonCartPriceRes, CartPriceResponse.class))
                            .isCartReplaced()) {
                        updateCart = false;
                    }
                    cartDirty = 0;
                } catch (final JsonSyntaxException ex) {
                    LogCat.e(TAG, "onActivityResult: read TEMP_BUY_RESPONSE from Prefs failed after update. Exception: " + ex.toString());
                }
            }
        } else if (requestCode == 10413) {
            // ExternalProductFragment finished with a result
            if (data != null && data.hasExtra("EXTERNAL_BASE_PRODUCT")) {
                showProductDetails(product = data.getParcelableExtra("EXTERNAL_BASE_PRODUCT"));
                scheduleRefresh();
            }
            // in any case: show the ProductFragment if the ExternalProductFragment is closed.
            bindProductView(null);
        }

        // Every result is also passed to the field handler, so fields that started an activity
        // receive its data.
        FieldHandler fieldHandler = this.fieldHandler;
        if (fieldHandler != null) {
            fieldHandler.onActivityResult(requestCode, resultCode, data);
        } else {
            LogCat.e(TAG, "onActivityResult: field handler is not initialized");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the purchase request from a context whose request body, price answer and payment must
     * all be set; with the flag, the customer fields from the answer are added with their
     * idempotency key.
     */
    private BuyRequestData buildBuyRequestData(CartContext cartContextWithPayment, boolean setCustomerIdempotencyKey) {
        BuyRequestData buyRequestData = new BuyRequestData();
        buyRequestData.setCart(cartContextWithPayment.getCartPriceRequestBody().getCart());
        buyRequestData.setVouchers(cartContextWithPayment.getCartPriceResponse().getVouchers());
        buyRequestData.setSummary(cartContextWithPayment.getCartPriceResponse().getCart().getSummary());
        buyRequestData.putParameter("id", cartContextWithPayment.getPayment().getId());
        HashMap<String, String> params = new HashMap<>(2);
        PaymentParamsBuilder.addRedirectParams(mActivity, cartContextWithPayment.getPayment(), params);
        buyRequestData.setRedirectParams(params);

        if (setCustomerIdempotencyKey) {
            BuyDataUtils.addCustomerFields(buyRequestData,
                    cartContextWithPayment.getCartPriceResponse().getCart().getCustomerData().getFields(), true);
        }

        return buyRequestData;
    }

    @Override
    public void onAttach(Context context) {
        // Registers for resource downloads so onResourceDownloaded can update the payment icon;
        // onDetach removes the listener.
        TickeosLibraryInternal.addResourceListener(this);

        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
        int id = v.getId();
        if (id == R.id.btn_continue) {
            TrackingManager.getTracker().trackButtonEvent(proceedButton.getTrackingLabel());

            // The continue button does nothing until a cart product has been built from the
            // fields.
            if (cartProduct != null) {
                proceedToBuy(0);
                return;
            }
        } else if (id == R.id.btn_buy_unregistered) {
            TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_product_button_unregistered));
            updateProgressBar(true, null);
            // The unregistered buy marks the working cart as anonymous and runs as type 3, which
            // addCartItem turns into an anonymous purchase.
            if (cartPriceRequestBody != null) {
                cartPriceRequestBody.getCart().setAnonymousPurchase(true);
            }
            proceedToBuy(3);
        }
    }

    @Override
    protected void onContactDataReceived(HashMap<String, String> contactData) {
        // The contact map becomes a JSON object so the field handler can fill customer fields by
        // key.
        JsonObject contactJson = GsonProvider.getGson().toJsonTree(contactData).getAsJsonObject();
        if (fieldHandler != null) {
            fieldHandler.fillCustomerFields(contactJson);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity();
        getEosFragmentManager();
        // Creates quickBuyContextHolder before saved state may replace it.
        getCartContextProvider();

        Bundle b = getArguments();

        if (savedInstanceState != null) {
            // A restored cartProduct takes priority: the argument branches below only set
            // cartProduct when there is no saved state.
            buyType = savedInstanceState.getInt(QUICKBUY_TYPE_KEY, 0);
            quickBuyContextHolder = savedInstanceState.getParcelable(QUICKBUY_CONTEXT_KEY);
            cartProduct = savedInstanceState.getParcelable(CART_PRODUCT_STATE_KEY);
            localChanges = savedInstanceState.getBoolean(LOCAL_CHANGES_KEY);
        }

        // A ticket action set through setTicketAction before this point skips the arguments
        // entirely; onViewCreated then creates the guid and loads the product.
        if (ticketAction == null) {
            if (b != null) {

                if (b.containsKey("origin")) {
                    // The origin "timetable" makes bindProductDetails set up the date slider and
                    // the validity hint.
                    origin = b.getString("origin");
                }

                if (b.containsKey("product_identifier")) {
                    final String productIdentifierString = b.getString("product_identifier");
                    final ProductIdentifier productIdentifier =
                            GsonProvider.getGson().fromJson(productIdentifierString, ProductIdentifier.class);

                    // keep the cart product of a recreated fragment
                    if (savedInstanceState == null) {
                        final String cartProductString = b.getString(CART_PRODUCT_KEY);
                        if (cartProductString != null) {
                            cartProduct = GsonProvider.getGson().fromJson(cartProductString, CartProduct.class);
                        }
                    }
                    loadProduct(productIdentifier);
                    guid = b.getString(GUID_KEY);
                } else if (b.containsKey(FAVOURITE_KEY)) {
                    favouriteProduct = b.getParcelable(FAVOURITE_KEY);
                    if (favouriteProduct != null && !favouriteProduct.isLoaded()) {
                        loadProduct(favouriteProduct.getProductIdentifier());
                    }
                    if (savedInstanceState == null) {
                        if (favouriteProduct != null) {
                            cartProduct = favouriteProduct.getCartProduct();
                        }
                    }
                } else if (b.getLong(FAVOURITE_ID_KEY, -1L) != -1L) {
                    final long favouriteId = b.getLong(FAVOURITE_ID_KEY, -1L);
                    if (productLoadTask != null) {
                        productLoadTask.cancel(true);
                    }
                    if (getContext() != null) {
                        productLoadTask = new ProductLoadTask(this, getContext().getApplicationContext(), favouriteId).execute(new Void[0]);
                    }
                } else if (b.getLong(PERSONAL_TOPSELLER_ID_KEY, -1L) != -1L) {
                    final long personalTopsellerId = b.getLong(PERSONAL_TOPSELLER_ID_KEY, -1L);
                    if (productDetailTask != null) {
                        productDetailTask.cancel(true);
                    }
                    if (getContext() != null) {
                        productDetailTask = new ProductDetailLoadTask(this, getContext().getApplicationContext(), personalTopsellerId).execute(new Void[0]);
                    }
                } else if (b.getParcelable(CART_PRODUCT_KEY) != null) {
                    // With a ticket action, the product is loaded from the action's identifier and
                    // its cart product fills the fields later; without one, the cart product
                    // argument is used directly. The guid is cleared so ensureGuid restores or
                    // creates one.
                    TickeosTicketAction ticketAction = b.getParcelable(TICKET_ACTION_KEY);
                    if (ticketAction != null) {
                        pendingProductIdentifier = ticketAction.getCartProduct().getProductIdentifier();
                        loadProduct(pendingProductIdentifier);
                    } else {
                        cartProduct = b.getParcelable(CART_PRODUCT_KEY);
                    }
                    if (savedInstanceState == null) {
                        this.ticketAction = ticketAction;
                    }
                    guid = null;
                } else if (b.getParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT") != null) {
                    final TickeosLibraryProduct product =
                            b.getParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT");
                    libraryProduct = product;
                    if (product != null) {
                        // The library product is resolved against local products; only a local
                        // product sets product and cartProduct, otherwise the failure is logged
                        // and the empty view is shown later.
                        LibraryProductResolver helper = new LibraryProductResolver(mActivity, product);
                        if (helper.isLocalProduct()) {
                            Product localProduct = this.product = helper.getProduct();

                            if (savedInstanceState == null) {
                                cartProduct = product.getCartProduct(
                                        localProduct.getProductIdentifier(),
                                        helper.getCartValues());
                            }

                            showValidityHint = true;
                        } else {
                            LogCat.e(TAG, "TickeosLibraryProduct \"" + product.getProductIdentifier() + "\" is not a local product");
                        }
                    } else {
                        LogCat.e(TAG, "TickeosLibraryProduct is null");
                    }
                } else if (b.getParcelable("de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT") != null) {
                    final TickeosLibrarySimpleProduct product =
                            b.getParcelable("de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT");
                    libraryProduct = product;
                    if (product != null) {
                        SimpleProductResolver helper = new SimpleProductResolver(mActivity, product.getIdentifier());
                        if (helper.isLocalProduct()) {
                            this.product = helper.getProduct();

                            if (savedInstanceState == null) {
                                cartProduct = product.getCartProduct(
                                        helper.getProduct().getProductIdentifier(),
                                        helper.getCartValues());
                            }

                            showValidityHint = true;
                        } else {
                            LogCat.e(TAG, "TickeosLibrarySimpleProduct \"" + product.getIdentifier() + "\" is not a local product");
                        }
                    } else {
                        LogCat.e(TAG, "TickeosLibrarySimpleProduct is null");
                    }
                } else if (b.getParcelable("EXTERNAL_BASE_PRODUCT") != null) {
                    product = b.getParcelable("EXTERNAL_BASE_PRODUCT");
                } else if (b.containsKey("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT")) {
                    // The relation product is handed to ExternalProductFragment, opened on top
                    // with request code 10413; its result arrives in onActivityResult.
                    Fragment externalFragment = new ExternalProductFragment(b);
                    externalFragment.setTargetFragment(this, 10413);

                    getEosFragmentManager().addFragment(externalFragment, null, 0, null, true, "ExternalProductFragment", -1);
                } else {
                    LogCat.e(TAG, "ProductFragment needs an Argument with key " +
                            "\"product_identifier\" which has a productIdentifier or or " +
                            "an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" which has a TickeosLibraryProduct object");
                }
                // Keeps a guid from the arguments, otherwise restores it from the saved state or
                // creates a random one.
                ensureGuid(savedInstanceState);
            } else {
                LogCat.e(TAG, "ProductFragment needs an Argument with key " +
                        "\"product_identifier\" which has a productIdentifier or or " +
                        "an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" which has a TickeosLibraryProduct object");
            }
        }

        setHasOptionsMenu(true);

        // link with beacon library
        if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BackendRegistry
                .getActiveBackend().isBeaconEnabled() && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            beaconManager = BeaconScanner.getInstance();
            beaconManager.addListener(getActivity(), this);
        }

        payPalAvailability = new PayPalAvailability(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and takes over the global cart's entry; fields are not built here but by
        // bindProductDetails after the view exists.
        super.onCreateView(inflater, container, savedInstanceState);

        // A new view needs new fields, so bindProductDetails builds them again.
        viewInflated = false;

        View view = inflater.inflate(R.layout.fragment_product, container, false);

        if (!view.isInEditMode()) {
            // With closeOnDone only the favourite save dialog is meant to be seen.
            if (closeOnDone) {
                view.setVisibility(View.INVISIBLE);
            }

            parentView = view.findViewById(R.id.tickeos_product_parent_view);

            inflationArea = view.findViewById(R.id.tickeos_product_inflation_area);

            navigationGroup = view.findViewById(R.id.grp_navigation);

            quickCheckOutContainer = view.findViewById(R.id.eos_quickcheckout_container);
            quickCheckOutContainer.setListener(this);

            proceedButton = view.findViewById(R.id.btn_continue);
            proceedButton.setOnClickListener(this);

            unregisteredBuyButton = view.findViewById(R.id.btn_buy_unregistered);
            unregisteredBuyButton.setOnClickListener(this);

            emptyView = view.findViewById(R.id.empty);

            mProgressbarText = view.findViewById(R.id.tickeos_progressbar_big_text);
            quickBuyFeeText = view.findViewById(R.id.quickbuy_fee_text);

            customerConsentView = view.findViewById(R.id.customer_consent_view);
        }

        // take over the cart product if the global cart already contains it
        CartPriceItem item = getGlobalCartContext().getCartPriceRequestBody();
        if (item != null) {
            CartProduct product = item.getCart().getProduct(guid);
            hasCartProduct = product != null;
            if (!localChanges && hasCartProduct) {
                cartProduct = product;
                cartPriceResponse = getGlobalCartContext().getCartPriceResponse();
            }
        } else {
            hasCartProduct = false;
        }

        if (payment != null) {
            // The payment is chosen again by the next price answer for the new view.
            payment = null;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (beaconManager != null) {
            beaconManager.removeListener(getContext(), this);
        }
        if (fieldHandler != null) {
            fieldHandler.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // A request cancelled here is marked dirty so onResume of the next view sends it again.
        if (cartPriceRequest != null) {
            cartPriceRequest.cancel();
            // request again when the view is recreated
            cartDirty = 1;
        }

        prices = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryInternal.removeResourceListener(this);
    }

    @Override
    public void onFieldActivityResult(FieldIdentifier fieldId, int requestCode, int resultCode,
            Intent data) {
        if (fieldHandler != null) {
            fieldHandler.dispatchActivityResult(fieldId, requestCode, resultCode, data);
        }

        super.onFieldActivityResult(fieldId, requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_favorite_save) {
            // Saving an existing favourite runs in the background with the current field summary
            // and cart item; the confirmation dialog opens right after the task starts.
            new FavoriteDialogs.FavoriteProductSaveTask(new WeakReference<>(getContext()))
                    .execute(favouriteProduct, fieldHandler.buildSummaryResult(true), buildCartPriceItem(false, true));

            if (getActivity() != null) {
                FavoriteDialogs.createSavedDialog(getActivity(), favouriteProduct.getName()).show();
                return true;
            }
            return false;
        }
        if (itemId == R.id.action_favorite_add) {
            // Adding a favourite opens a dialog for its name; the outcome arrives in onSaveResult.
            FavoriteDialogs.createSaveDialog(this, getActivity(), product.getName(), createFavoriteAction(),
                    product.getProductIdentifier(), fieldHandler.buildSummaryResult(true)).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        if (fieldHandler != null) {
            fieldHandler.pause();
        }

        // Remembers the auth type so onResume can tell whether the user logged in or out while
        // away and request the price again.
        authType = MobileShopSession.getAuthType(getContext());

        super.onPause();
    }

    @Override
    protected void onPostRequest() {
        super.onPostRequest();

        setLoading(false);
    }

    @Override
    protected void onPreRequest() {
        super.onPreRequest();

        setLoading(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The save entry appears only for a loaded favourite whose product can be saved; the add
        // entry appears whenever the product can be saved; with favourites disabled both stay
        // hidden.
        boolean featureEnabled = BackendRegistry.getActiveBackend().isFavoritesEnabled();

        boolean canBeSaved = featureEnabled && product != null && !product.isDisabled()
                && !product.isReadOnly() && product.isSavable();

        final MenuItem saveItem = menu.findItem(R.id.action_favorite_save);
        if (saveItem != null) {
            saveItem.setVisible(!canBeSaved || favouriteProduct == null ? false : true);
        }

        final MenuItem addItem = menu.findItem(R.id.action_favorite_add);
        if (addItem != null) {
            addItem.setVisible(canBeSaved);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (fieldHandler != null) {
            fieldHandler.resume();
            requestRequiredPermissionsNow();
        }

        replayDeferredActivityResults();

        if (quickCheckOutContainer != null) {
            quickCheckOutContainer.resetSwipe();
        }

        // The auth type from onPause, or else the one stored with the global cart, is compared
        // with the session; a difference makes the price stale.
        if (authType == null) {
            authType = getGlobalCartContext().getAuthType();
        }
        if (authType != null && authType != MobileShopSession.getAuthType(getContext())) {
            cartDirty = 1;
        }

        // A kept answer is used again only while its vouchers equal those of the global cart; for
        // example, a voucher added in the cart screen meanwhile makes them differ and marks the
        // cart dirty.
        if (cartPriceResponse != null && cartPriceResponse.getVouchers() != null) {

            // Check whether the vouchers of the cart changed.
            if (getGlobalCartContext().getCartPriceRequestBody() != null && !cartPriceResponse.getVouchers().equals(
                    getGlobalCartContext().getCartPriceRequestBody().getVouchers())) {
                cartDirty = 1;
            } else {
                handleCartPriceResponse(cartPriceResponse);
            }
        }

        // A request is scheduled when the cart is dirty or no usable answer with vouchers exists.
        if (cartDirty != 0 || cartPriceResponse == null || cartPriceResponse.getVouchers() == null) {
            scheduleRefresh();
        }

        TrackingManager.getTracker().trackPageEvent(getActivity(), getString(R.string.tickeos_tracking_view_product));

        if (cartProduct != null && product != null) {
            // The product data is applied to the cart product before it is passed to tracking.
            cartProduct.applyProduct(getContext(), product);

            if (getContext() != null) {
                TrackingManager.getTracker().trackCartEvent(getString(R.string.tickeos_tracking_view_product_cart), TrackingProduct.getTrackingProduct(cartProduct, getContext()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The answer is also written to the shared preferences as JSON, with complex map keys
        // enabled so maps with object keys survive; onActivityResult reads it back for request
        // code 27.
        if (mSaveTempCartPriceResponse && cartPriceResponse != null) {
            final String jsonCartPriceRes = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(cartPriceResponse);
            SharedPrefs.saveString(getContext(), MobileShopPrefKey.TEMP_BUY_RESPONSE, jsonCartPriceRes);
        }

        outState.putParcelable(CART_PRODUCT_STATE_KEY, cartProduct);
        outState.putBoolean(LOCAL_CHANGES_KEY, localChanges);

        outState.putString(GUID_KEY, guid);
        outState.putInt(QUICKBUY_TYPE_KEY, buyType);
        outState.putParcelable(QUICKBUY_CONTEXT_KEY, quickBuyContextHolder);

        if (fieldHandler != null) {
            fieldHandler.saveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        // The pending refresh and all background tasks are cancelled so none of them reports to a
        // stopped fragment.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }

        if (dashboardTask != null) {
            dashboardTask.cancel(true);
        }
        if (productLoadTask != null) {
            productLoadTask.cancel(true);
        }
        if (loadProductTask != null) {
            loadProductTask.cancel(true);
        }
        if (productDetailTask != null) {
            productDetailTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onTicketInspectionFinished() {
        ticketInspectionInProgress = false;
    }

    @Override
    public void onTicketInspectionInProgress(Beacon eventValue) {
        ticketInspectionInProgress = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a pending ticket action and no activity result, the product is loaded again and
        // onProductLoaded does the binding; otherwise the view is bound at once.
        if (ticketAction != null && !activityResultReceived) {
            ensureGuid(savedInstanceState);
            loadProduct(pendingProductIdentifier);
        } else {
            bindProductView(savedInstanceState);
        }
        // Reset so the next recreation loads the ticket action's product again.
        if (activityResultReceived) {
            activityResultReceived = false;
        }
    }

    /**
     * Update the views with the current values.
     *
     * If the current product is a timetable product then a {@link DateSlider} is
     * initiated. If the settings allow the validity hint or the backend is configured
     * to always show it, a dialog with the hint is displayed.
     */
    private void bindProductDetails(final Bundle bundle) {
        if (product != null) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            if ("timetable".equals(origin)) {
                if (product != null && product.getValidityConfig() != null) {
                    final DateSlider dateSlider = DateSlider.create(product.getValidityConfig(), true);
                    dateSlider.setView(new DateSliderView(getActivity()));
                    dateSlider.init();

                    showValidityHint = SharedPrefs.getBoolean(getActivity().getApplicationContext(),
                            MobileShopPrefKey.SHOW_VALIDITY_HINT, true);

                    if (BackendRegistry.getActiveBackend().isValidityHintForced()) {
                        showValidityHint = true;
                    }

                    final String validityPeriod = dateSlider.getValidityPeriod();
                    final int validityValue = dateSlider.getValidityValue();
                    final int timeValue = dateSlider.getTimeValue();

                    // The hint appears only when its setting or the backend allows it, the product
                    // has a hint and the slider's period is "Sofort", or "Tag" with validity value
                    // and time value both 0.
                    if (validityPeriod != null && showValidityHint && product.hasValidityHint() &&
                            (validityPeriod.equals("Sofort") ||
                                    validityPeriod.equals("Tag") &&
                                            validityValue == 0 &&
                                            timeValue == 0)) {
                        final AlertDialog.Builder alertDialogBuilder = ErrorDialogs.createBaseBuilder(mActivity);

                        alertDialogBuilder.setTitle(R.string.validity_hint_title);
                        alertDialogBuilder.setMessage(product.getValidityHint());

                        // Only a hint that is not forced gets the extra button handled by
                        // ValidityHintClickListener.
                        if (!BackendRegistry.getActiveBackend().isValidityHintForced()) {
                            alertDialogBuilder.setNegativeButton(R.string.validity_button,
                                    new ValidityHintClickListener(this));
                        }
                        alertDialogBuilder.show();

                        TrackingManager.getTracker().trackErrorEvent("global", product.getValidityHint());

                        showValidityHint = false;
                    }
                }
            }

            // Fields are built once per view; when editing an existing cart entry, change
            // notifications stay silent during the build so it does not count as a local change.
            if (!viewInflated) {
                if (hasCartProduct) {
                    suppressChangeNotify = true;
                }
                if (product != null) {
                    showProductDetails(product);
                }
                suppressChangeNotify = false;
            }

            // With saved state the field handler restores its own values; otherwise fields are
            // filled from cartProduct, then overridden by the ticket action's cart product.
            if (bundle != null) {
                fieldHandler.restoreInstanceState(bundle);
            } else {
                if (this.cartProduct == null) {
                    this.cartProduct = new CartProduct();
                }
                final CartProduct cartProduct = this.cartProduct;
                if (origin != null) {
                    cartProduct.setOrigin(origin);
                }
                if (fieldHandler != null) {

                    // filling the fields must not trigger onFieldChanged
                    suppressChangeNotify = true;

                    JsonObject productJson =
                            (JsonObject)GsonProvider.getGson().toJsonTree(cartProduct);
                    fieldHandler.fillFields(productJson);

                    if (ticketAction != null) {
                        fieldHandler.fillFields((JsonObject)GsonProvider.getGson().toJsonTree(ticketAction.getCartProduct()));
                    }

                    suppressChangeNotify = false;

                    if (BackendRegistry.getActiveBackend().isPersonalizationEnabled()) {
                        // Failures of resolveUnknownUser, including a view type that is not a
                        // TicketUserViewType, are only logged.
                        FormField personalField = (FormField)fieldHandler.getFields().get("personalization_switch");
                        if (personalField != null) {
                            try {
                                ((TicketUserViewType)personalField.getViewType()).resolveUnknownUser();
                            } catch (Exception e) {
                                LogCat.e(TAG, "fillFields: " + e.toString());
                            }
                        }
                    }
                }
            }

            LogCat.v(TAG, "initPrice");

            CartPriceResponse response;
            // The global answer comes first; the fragment's own answer is used only when the
            // global cart has no body or the vouchers match; the price shown is that of the entry
            // with this guid, or none.
            if (getGlobalCartContext().getCartPriceResponse() != null) {
                response = getGlobalCartContext().getCartPriceResponse();
            } else if (cartPriceResponse != null && (getGlobalCartContext().getCartPriceRequestBody() == null ||
                    cartPriceResponse.getVouchers() != null && cartPriceResponse.getVouchers().equals(
                            getGlobalCartContext().getCartPriceRequestBody().getVouchers()))) {
                response = cartPriceResponse;
            } else {
                // the stored response belongs to other vouchers
                response = null;
            }

            BigDecimal price = null;
            String currencyName;
            CartProduct cartProduct;

            if (response != null && (cartProduct = response.getCart().getProduct(guid)) != null) {
                price = cartProduct.getPrice();
                currencyName = cartProduct.getCurrencyCode();
            } else {
                // Without a price updatePriceText shows an empty price and a plain continue label.
                currencyName = "";
            }

            updatePriceText(price, currencyName);
            return;
        }
        // Without a product only the empty view is shown.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void bindProductView(Bundle bundle) {
        // Builds fields, sets the proceed button, applies kept price errors and marks the view
        // ready; the buy button is enabled only for an existing cart entry until a price answer
        // arrives.
        bindProductDetails(bundle);

        // adjustButtonState can turn updateCart off, which then keeps addCartItem from changing
        // the product list.
        updateCart = adjustButtonState(product, getGlobalCartContext(), hasCartProduct,
                updateCart, quickCheckOutContainer);

        if (prices != null && fieldHandler != null) {
            fieldHandler.handleErrors(prices);
        }

        setBuyButtonEnabled(hasCartProduct);

        viewReady = true;

        // In closeOnDone mode a missing product is loaded first and the dialog waits for the next
        // binding; otherwise the favourite save dialog opens at once.
        if (closeOnDone) {
            if (product == null) {
                loadProduct(cartProduct.getProductIdentifier());
            } else {
                FavoriteDialogs.createSaveDialog(this, getActivity(), product.getName(), createFavoriteAction(),
                        product.getProductIdentifier(), this.fieldHandler.buildSummaryResult(true)).show();
            }
        }
        // The consent view stays hidden until a price answer reaches setupConsentView.
        setupConsentView(null);
        updateQuickBuyFee();
    }

    public void setLoading(boolean loading) {
        // Buttons are only switched once the view is bound; navigation and the field group follow
        // the loading state in every case.
        if (viewReady) {
            boolean enabled = !loading;
            setBuyButtonEnabled(enabled);
            setQuickCheckOutEnabled(enabled);
        }

        if (getNavigationController() != null) {
            getNavigationController().setNavigationEnabled(!loading);
        }

        if (fieldGroup != null) {
            fieldGroup.setLoading(loading);
        }
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().reset();

        // closeOnDone keeps the product headline off, since the fragment only serves the favourite
        // dialog.
        if (!closeOnDone) {
            getNavigationController().setTitle(R.string.headline_product);
        }
    }

    public void setPrices(List<PriceError> prices) {
        // Loading ends first; the errors are kept so a rebuilt field handler can show them again.
        setLoading(false);
        this.prices = prices;

        if (prices != null && fieldHandler != null) {
            fieldHandler.handleErrors(prices);
        }
    }

    private void setPriceVisible(boolean visible) {
        // Price text and progress bar are shown one at a time; both come from the inflated fields,
        // so nothing changes before showProductDetails has run.
        if (priceText != null && progressBar != null) {
            if (visible) {
                progressBar.setVisibility(View.GONE);
                priceText.setVisibility(View.VISIBLE);
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);
        }
    }

    /**
     * Works on a copy so the caller's intent keeps its extras; adds the active backend id and a
     * ticket-list refresh flag, and returns false for a null intent or when no activity can handle
     * it.
     */
    static boolean startActivitySafe(ProductFragment fragment, Intent intent) {
        boolean activityFound = false;

        if (intent != null) {
            intent = new Intent(intent);

            intent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendRegistry.getActiveBackend().getIdentifier());
            intent.putExtra("refreshTicketList", true);

            try {
                fragment.startActivity(intent);
                activityFound = true;
            } catch (ActivityNotFoundException e) {
                LogCat.stackTrace(TAG, e);
            }
        }

        return activityFound;
    }

    public void markCloseOnDone() {
        closeOnDone = true;
    }

    private void setBuyButtonEnabled(boolean enabled) {
        if (proceedButton != null) {
            proceedButton.setEnabled(enabled);
        }
    }

    static void setBuyButtonEnabled(ProductFragment fragment, boolean enabled) {
        if (fragment.proceedButton != null) {
            fragment.proceedButton.setEnabled(enabled);
        }
    }

    private void addCartItem(CartProduct cardProd, int type) {

        // proceedToBuy passes the result of buildCartPriceItem, which is null without a field
        // handler.
        if (cardProd == null) {
            LogCat.w(TAG, "validateProduct: cartProd == null");
            return;
        }

        cardProd.applyProduct(getContext(), product);

        cardProd.setCurrency(product.getCurrency());
        cardProd.setPriceLevel(product.getPriceLevel());

        cardProd.setProductData(product.getProductData());

        copyCartPriceRequestBody();

        if (getContext() != null) {
            TrackingManager.getTracker().trackCartEvent(getString(R.string.tickeos_tracking_add_product_to_cart), TrackingProduct.getTrackingProduct(cardProd, getContext()));
        }

        // add the product to the existing cart
        if (updateCart) {
            List<CartProduct> cartProducts = cartPriceRequestBody.getCart().getProducts();
            int idx = cartProducts.indexOf(cardProd);
            if (idx == -1) {
                cartProducts.add(cardProd);
            } else {
                cartProducts.set(idx, cardProd);
            }
        }

        cardProd.prepare();

        // Contingent products first disable buying; with a price answer the contingent of this
        // guid's entry is checked, otherwise the product is priced first. buyType stays unchanged
        // on this path.
        if (product.isContingent() && !priceRefreshPending) {
            setBuyButtonEnabled(false);
            setQuickCheckOutEnabled(true);

            if (cartPriceResponse != null && cartPriceResponse.getCart() != null) {
                ContingentRequest request = new ContingentRequest(getActivity(),
                        cartPriceRequestBody.getCart().getProduct(guid));
                new ContingentCheckRequest(this, this, type).execute(request);
                return;
            }
            preValidateProduct();
            return;
        }

        buyType = type;

        int mode;

        // The unregistered buy runs as type 0 in anonymous mode with the login accepted; cartDirty
        // 1 prevents reuse of the current answer, and request mode 2 is used instead of 1.
        if (type == 3) {
            buyType = 0;
            MobileShopSession.setAnonymousMode(getActivity(), true);
            cartPriceRequestBody.getCart().setAnonymousPurchase(true);
            getGlobalCartContext().setLoginAccepted(true);
            cartDirty = 1;
            mode = 2;
        } else {
            mode = 1;
        }

        if (requiresLogin(type)) {
            final Backend activeBackend = BackendRegistry.getActiveBackend();

            // When that feature is enabled but the backend has no server for it yet, the server is
            // loaded first and the buy stops here.
            if (!activeBackend.hasTConnectServer() && activeBackend.isTConnectEnabled()) {
                loadTConnectServerFromDB();
                return;
            }
            // The login prompt offers the anonymous purchase if the backend's cart answer allows it.
            cartPriceRequestBody.getPurchaseInfo().setAnonymousAllowed(
                    cartPriceResponse != null && cartPriceResponse.getCart().isAnonymousAllowed());
            final Fragment loginFragment = new CartPriceLoginFragment(cartPriceRequestBody);
            // The login fragment returns with request code 31, and onActivityResult continues
            // through validateAndSubmit.
            loginFragment.setTargetFragment(this, 31);

            getEosFragmentManager().addFragment(loginFragment, null, 0, null, true, "BaseLoginFragment", -1);
            return;
        }

        // A current answer with no request in flight and a clean cart is submitted without asking
        // the backend again.
        if (cartPriceResponse != null && cartPriceRequest == null && cartDirty == 0) {
            validateAndSubmit(type, cartPriceRequestBody, cartPriceResponse);
            return;
        }

        CartPriceItem cartPriceRequestBodyCopy = cartPriceRequestBody;
        if (cartPriceRequest != null) {
            cartPriceRequest.cancel();
        }

        // The cart counts as clean from the moment the validation request is sent.
        cartDirty = 0;

        updateProgressBar(true, null);
        setPriceVisible(false);
        setLoading(true);

        CartPriceRequest request = CartPriceRequest.create(getActivity(), cartPriceRequestBodyCopy, mode);
        cartPriceRequest = new ProductValidationRequest(this, this, type, cartPriceRequestBodyCopy).execute(request);
    }

    /**
     * Check if login is necessary based on buy type and session.
     * @param type the buy type
     * @return true if login is required else false.
     */
    private boolean requiresLogin(int type) {
        if (type == 2) {
            return false;
        }
        final MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());
        if (authType == MobileShopAuthType.NONE) {
            return true;
        }
        // Anonymous sessions need a login when the last answer forbids anonymous buying, or when
        // login was not accepted and the anonymous type is not "active_remember"; for example,
        // type 2 needs none, NONE always does, and other session types need none.
        if (authType == MobileShopAuthType.ANONYMOUS) {
            if (cartPriceResponse != null && !cartPriceResponse.getCart().isAnonymousAllowed()) {
                return true;
            }
            if (!getGlobalCartContext().isLoginAccepted() && !"active_remember".equals(Clock.getAnonymousType(getActivity()))) {
                return true;
            }
        }
        return false;
    }

    public void onStateChanged(boolean payPalAvailable) {}

    @Override
    public void onFieldChanged(FormField field) {
        if (!suppressChangeNotify) {
            // Only changes after the fields were built count as local changes; changes before that
            // still schedule a price request.
            if (viewInflated) {
                localChanges = true;
            }
            scheduleRefresh();
        }
    }

    /**
     * If a similar cart product exists, the user is asked how to proceed,
     * otherwise the product is added to the cart and the purchase proceeds.
     * @param buyType type of buy
     */
    private void proceedToBuy(int buyType) {
        // Disabled products, missing fields and a missing product only reset the quick-checkout
        // swipe.
        if (fieldHandler != null && product != null && !product.isDisabled()) {
            if (ticketInspectionInProgress) {
                InfoDialogs.createInfoDialog(mActivity)
                        .setMessage(R.string.dialog_ticket_inspection_in_progress_buy)
                        .setTitle(R.string.dialog_ticket_inspection_in_progress_title)
                        .create()
                        .show();

                if (quickCheckOutContainer != null) {
                    quickCheckOutContainer.resetSwipe();
                }

                return;
            }

            // validate returns true when a field is invalid; the keyboard closes and the view
            // scrolls to the first invalid field.
            if (fieldHandler.validate(true)) {
                UiHelper.hideKeyboard(getView());
                UiHelper.scrollToFirstInvalid(fieldHandler, parentView);
                updateProgressBar(false, null);
                return;
            }

            // Price errors are trusted only when the cart is clean, that is, when the answer
            // belongs to the current fields.
            if (cartDirty == 0 && !getPriceErrors(cartPriceResponse, this.guid).isEmpty()) {
                UiHelper.hideKeyboard(getView());

                setPrices(getPriceErrors(cartPriceResponse, this.guid));

                UiHelper.scrollToFirstInvalid(fieldHandler, parentView);
                return;
            }

            if (cartPriceResponse != null) {
                CartProduct cartProduct = cartPriceResponse.getCart().getProduct(guid);
                // The neutral button continues the buy with the same type, the positive one shows
                // the existing tickets and the negative one just closes the dialog.
                if (cartProduct != null && cartProduct.isSimilarPurchase() && !cartProduct.isSimilarPurchaseConfirmed()
                        && getActivity() != null) {
                    // We have a similar cart product
                    AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setTitle(R.string.dialog_similar_purchase_title);
                    alertDialogBuilder.setMessage(R.string.dialog_similar_purchase_confirmation);
                    alertDialogBuilder.setNeutralButton(getActivity().getString(R.string.dialog_similar_purchase_ok), new SimilarPurchaseNeutralListener(this, buyType));
                    alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.dialog_similar_purchase_show_existing), new TicketListClickListener(this));
                    alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.dialog_similar_purchase_change_product), new NoOpClickListener(this));

                    alertDialogBuilder.create().show();
                    return;
                }
            }

            addCartItem(buildCartPriceItem(false, false), buyType);
            return;
        }

        if (quickCheckOutContainer != null) {
            quickCheckOutContainer.resetSwipe();
        }
    }

    private void setupConsentView(CartPriceResponse response) {
        // The view is shown only when the backend enables consent and an answer is given; then
        // payment and the field handler must exist. The last argument is true without a
        // personalization switch, without a value, for "true" in any case (Boolean.valueOf) or for
        // "-1".
        if (BackendRegistry.getActiveBackend().isCustomerConsentEnabled() && response != null) {
            customerConsentView.setVisibility(View.VISIBLE);
            TickeosActivity activity = mActivity;
            Payment payment = this.payment;
            String specialConsentLinkTitle = payment.hasHintTextForAnonymousQuickCheckout()
                    ? payment.getName() + " (" + payment.getProvider() + ")" : "";

            FieldIdentifier identifier = new FieldIdentifier(product.getProductIdentifier(),
                    "fields", "personalization_switch");
            FormField field = fieldHandler.findField(identifier);
            customerConsentView.populate(activity, response, payment, specialConsentLinkTitle,
                    // without a personalization switch the acceptance does not matter
                    field == null ||
                            field.getViewType().getValue() == null ||
                            Boolean.valueOf(field.getViewType().getValue()) ||
                            field.getViewType().getValue().equals("-1"));
            return;
        }
        customerConsentView.setVisibility(View.GONE);
    }

    @Override
    public void onResourceDownloaded(Resource resource, File path) {
        // Only the download of the chosen payment's quick-checkout logo changes the icon.
        if (payment != null) {
            final String iconId = payment.getLogoResourceIdentifierQuickCheckout();
            if (iconId != null && iconId.equals(resource.getIdentifier())) {
                quickCheckOutContainer.setIcon(TickeosLibraryInternal.loadResourceDrawable(getActivity(), iconId));
            }
        }
    }

    @Override
    public void onSaveResult(Integer favId) {
        // 1 means saved: confirm, then close in closeOnDone mode; 0 shows the name error and
        // closes too; any other value asks for a different name.
        int status = favId;
        int errorStatus = FavoriteDialogs.FavoriteNameSaveTask.STATUS_ERROR;
        if (status == 1) {
            if (getActivity() != null) {
                FavoriteDialogs.createSavedDialog(getActivity(), product.getName()).show();
            }
            if (closeOnDone) {
                getEosFragmentManager().popBackStack();
            }
        } else if (favId.intValue() == 0) {
            if (getActivity() != null) {
                Context context = getActivity();
                new AlertDialog.Builder(context)
                        .setTitle(R.string.fav_prod_name_error_title)
                        .setMessage(context.getString(R.string.fav_prod_name_error))
                        .show();
            }

            if (closeOnDone) {
                getEosFragmentManager().popBackStack();
            }
        } else {
            FavoriteDialogs.createNameExistsDialog(this, getActivity(), product.getName(), createFavoriteAction(),
                    product.getProductIdentifier(), fieldHandler.buildSummaryResult(true)).show();
        }
    }

    public void onFavoriteItemLoaded(final FavoriteItem favouriteProduct) {
        // The favourite's cart product becomes the source of the field values before its product
        // is loaded.
        this.favouriteProduct = favouriteProduct;

        if (favouriteProduct != null) {
            cartProduct = favouriteProduct.getCartProduct();
            loadProduct(this.favouriteProduct.getProductIdentifier());
            bindProductDetails(null);
        }
    }

    public void setTicketAction(TickeosTicketAction ticketAction) {
        // Must be called with a non-null action; when called before onCreate, the arguments are
        // skipped and the product is loaded in onViewCreated.
        this.ticketAction = ticketAction;
        pendingProductIdentifier = ticketAction.getCartProduct().getProductIdentifier();
    }

    public void onPersonalTopSellerLoaded(final PersonalTopSellerItem personalTopsellerItem) {
        // The top seller's cart product fills the fields once its product has loaded.
        if (personalTopsellerItem != null) {
            cartProduct = personalTopsellerItem.getEntry().getCartProduct();
            loadProduct(personalTopsellerItem.getProductIdentifier());
        }
    }

    @Override
    public void onCancelled() {
        if (closeOnDone) {
            getEosFragmentManager().popBackStack();
        }
    }

    /**
     * Leaves an existing guid alone; otherwise takes it from the bundle, or creates a random UUID
     * when there is no bundle.
     */
    private void ensureGuid(Bundle bundle) {
        if (guid == null) {
            if (bundle != null) {
                guid = bundle.getString(GUID_KEY);
                return;
            }
            guid = UUID.randomUUID().toString();
        }
    }

    @Override
    public void onCreditsLoaded(List<CreditItem> availableCredits) {
        CartProduct cartProd;
        if (cartPriceResponse != null) {
            cartProd = cartPriceResponse.getCart().getProduct(guid);
        } else {
            cartProd = null;
        }
        final ProductIdentifier productIdentifier = product != null ? product.getProductIdentifier() : null;

        // The global provider is passed, not the quick-buy holder.
        final int nextStep = ProductActionResolver.resolveAction(getContext(), cartPriceResponse, super.getCartContextProvider(), requiresLogin(0));

        BigDecimal price = cartProd != null ? cartProd.getPrice() : null;
        proceedButton.updateProceedButton(nextStep, price, productIdentifier, hasCartProduct, availableCredits);

        if (cartProd != null && cartProd.hasMerchantText()) {
            String merchantText = cartProd.getMerchantText();

            for (DefaultDisplayViewType viewType : (ArrayList<DefaultDisplayViewType>) (ArrayList) fieldHandler.getViewsOfType(DefaultDisplayViewType.class)) {
                viewType.setValue(merchantText);
            }
        }
    }

    /**
     * Load a product by ProductIdentifier
     *
     * @param id the identifier for the product
     */
    private void loadProduct(final ProductIdentifier id) {
        // Invalid identifiers are ignored; a load in progress is cancelled so only the newest
        // product arrives in onProductLoaded.
        if (id.isValid()) {
            if (loadProductTask != null) {
                loadProductTask.cancel(true);
            }
            if (getContext() != null) {
                loadProductTask = new LoadProductTask(this, getContext().getApplicationContext(), id).execute(new Void[0]);
            }
        }
    }

    private void showProductDetails(final ProductDetails details) {
        // Rebuilds all fields inside the inflation area; the price text and progress bar are
        // looked up among the new views, so they exist only after this.
        if (inflationArea != null) {
            inflationArea.removeAllViews();
        }

        FieldListBuilder builder = fieldGroup = new FieldListBuilder(this, inflationArea, false);
        // The details must be a Product; the cast fails otherwise.
        Product productModel = (Product) details;
        builder.addBlocks(productModel.getFields());
        fieldHandler = new ProductFieldHandler(getActivity(), fieldGroup.build(), productModel, this);

        if (inflationArea != null) {
            priceText = inflationArea.findViewById(R.id.tickeos_navigation_price);
            progressBar = inflationArea.findViewById(R.id.progress_bar);
        }

        viewInflated = true;
    }

    private boolean adjustButtonState(Product product, CartContext cartContext, boolean hasCartProduct,
            boolean showPrices, ViewGroup loadingLayout) {
        if (product != null && !product.isDisabled()) {
            if (navigationGroup != null) {
                navigationGroup.setVisibility(View.VISIBLE);
            }

            int nextStep;

            if (hasCartProduct && cartContext.getCartPriceResponse() != null) {
                nextStep = ProductActionResolver.resolveAction(getContext(), cartContext.getCartPriceResponse(), super.getCartContextProvider(), requiresLogin(0));

                if (nextStep == 1) {
                    showPrices = false;
                }
            } else {
                nextStep = showPrices ? 5 : 1;
            }

            proceedButton.updateProceedButton(nextStep, null, null, hasCartProduct, null);

            if (proceedButton != null) {
                proceedButton.setVisibility(View.VISIBLE);
            }

            // The loading layout passed in is the quick-checkout container, which stays hidden
            // until a payment is bound.
            loadingLayout.setVisibility(View.GONE);
        } else {
            if (navigationGroup != null) {
                navigationGroup.setVisibility(View.GONE);
            }
        }
        return showPrices;
    }

    public void onCheckOutButtonClicked(QuickCheckOutContainer.ButtonType selectedPayment) {
        TrackingManager.getTracker().trackButtonEvent(getString(
                R.string.tickeos_tracking_product_button_quick_checkout));
        // Uses the buy type chosen by the last price answer.
        proceedToBuy(buyType);
    }

    /**
     * Puts the cart price request, the response and the payment into the cart context and
     * continues with the next step of the purchase.
     * Types 1 and 2 (quick checkout) use a copy of the global cart context.
     */
    final void validateAndSubmit(int type, CartPriceItem requestBody, CartPriceResponse response) {
        CartContextProvider cartContextProvider;
        CartContext cartContext;
        // Types 1 and 2 store the result in a copy held by quickBuyContextHolder, with the selected
        // payment; other types write the global context.
        if (type != 1 && type != 2) {
            cartContextProvider = super.getCartContextProvider();
            cartContext = getGlobalCartContext();
        } else {
            cartContextProvider = getCartContextProvider();
            cartContext = getGlobalCartContext().copy();
            quickBuyContextHolder.setCartContext(cartContext);
            if (type == 2) {
                MobileShopSession.setAnonymousMode(mActivity, true);
            }
            cartContext.setPayment(payment);
        }
        // Price errors stop here; for quick checkout quickBuyContextHolder already holds the copy.
        if (!getPriceErrors(response, guid).isEmpty()) {
            setPrices(getPriceErrors(response, guid));
            return;
        }
        // After a normal buy the next edit starts fresh from the global cart.
        if (type == 0) {
            localChanges = false;
            cartPriceResponse = null;
            updateCart = true;
            cartPriceRequestBody = null;
            authType = null;
        }
        // The answer is stored before the request body; the credits load next, and
        // handleCartValidityInfo continues the purchase.
        cartContext.setCartPriceResponse(response, getContext());
        cartContext.setCartPriceRequestBody(requestBody);
        cartContext.setAuthType(MobileShopSession.getAuthType(getContext()));
        loadCreditsAndHandle(type, response, cartContextProvider, cartContext);
    }

    /**
     * Turns the field values into JSON, reads a CartProduct from it with Gson and sets guid,
     * anonymous flag and origin; the two flags only pass through to applyJson. The result also
     * replaces cartProduct, which becomes null without a field handler.
     */
    private CartProduct buildCartPriceItem(boolean first, boolean second) {
        CartProduct cartItem;
        if (fieldHandler != null) {
            JsonObject object = new JsonObject();
            fieldHandler.applyJson(object, first, second);
            cartItem = GsonProvider.getGson().fromJson(object, CartProduct.class);
            cartItem.setGuid(guid);
            cartItem.setAnonymous(product.isAnonymous());
            if (origin != null) {
                cartItem.setOrigin(origin);
            }
        } else {
            cartItem = null;
        }
        cartProduct = cartItem;
        return cartItem;
    }

    private void handleCartPriceResponse(CartPriceResponse response) {
        setBuyButtonEnabled(true);
        setQuickCheckOutEnabled(true);
        priceRefreshPending = false;
        // The answer's vouchers go into both the working and the global body, so the voucher check
        // in onResume sees them as equal.
        if (cartPriceRequestBody != null) {
            cartPriceRequestBody.setVouchers(response.getVouchers());
        }
        if (getGlobalCartContext().getCartPriceRequestBody() != null) {
            getGlobalCartContext().getCartPriceRequestBody().setVouchers(response.getVouchers());
        }
        this.cartPriceResponse = response;
        if (response.isCartReplaced()) {
            updateCart = false;
        }
        CartProduct cartProd = this.cartPriceResponse.getCart().getProduct(guid);
        if (cartProd != null) {
            updatePriceText(cartProd.getPrice(), cartProd.getCurrencyCode());
            if (checkPriceMatch && !cartProd.hasErrors()) {
                if (libraryProduct != null) {
                    boolean priceMismatch;
                    // A price mismatch is reported only when the library price is lower than the
                    // backend price and the product enables the check; for example 2.50 against
                    // 2.80 opens the dialog, 2.50 against 2.20 does not.
                    if (libraryProduct.hasPrice() && libraryProduct.getPrice().compareTo(cartProd.getPrice()) < 0
                            && product != null && product.isPriceCheckEnabled()) {
                        ErrorDialogs.createBaseBuilder(getActivity()).setTitle(R.string.error_price_dismatch_title)
                                .setMessage(product.getPriceMismatchMessage()).show();
                        TrackingManager.getTracker().trackErrorEvent("global", product.getPriceMismatchMessage());
                        priceMismatch = true;
                    } else {
                        priceMismatch = false;
                    }
                    Currency currency = Currency.getInstance(cartProd.getCurrencyCode());
                    // The currency check runs only when no price mismatch was reported.
                    if (!priceMismatch && libraryProduct.hasCurrency() && !libraryProduct.getCurrency().equals(currency)) {
                        ErrorDialogs.createBaseBuilder(getActivity()).setTitle(R.string.error_currency_dismatch_title)
                                .setMessage(R.string.error_currency_dismatch).show();
                        TrackingManager.getTracker()
                                .trackErrorEvent("global", getString(R.string.error_currency_dismatch));
                    }
                }
            }
            if (fieldHandler != null && cartProd.hasFieldUpdates()) {
                fieldHandler.fillFields(cartProd.getFieldUpdates());
            }
            if (product != null) {
                CartPriceResponse currentResponse = this.cartPriceResponse;
                boolean anonymous = product.isAnonymous();
                // A session without authorization under the anonymous type "active_ask" shows the
                // unregistered button and chooses no quick-checkout payment.
                if (MobileShopSession.getAuthType(getContext()) != MobileShopAuthType.AUTHORIZATION
                        && Clock.getAnonymousType(getContext()).equals("active_ask")) {
                    updateUnregisteredButton(true, anonymous);
                } else {
                    List<Payment> payments = new PaymentDelegate()
                            .getAvailablePayments(currentResponse.getPayments(), currentResponse,
                                    MobileShopSession.getAuthType(getActivity()), cartProduct.getAllowedPayments(),
                                    this.product.isAnonymous() && cartProduct.isAnonymousAllowed(), payPalAvailability,
                                    Clock.getAnonymousType(getContext()));
                    String defaultPaymentId = new DefaultPaymentStore(getContext())
                            .getDefaultPayment();

                    // preference: stored default payment, default payment, recommended payment, only payment
                    Payment selectedPayment = null;
                    Payment candidate = null;
                    if (defaultPaymentId != null && !defaultPaymentId.equals("")) {
                        for (Payment p : payments) {
                            if (p.getId().equals(defaultPaymentId)) {
                                candidate = p;
                                break;
                            }
                        }
                    }
                    if (candidate == null) {
                        for (Payment p : payments) {
                            if (p.isCustomerDefault()) {
                                candidate = p;
                                break;
                            }
                        }
                    }
                    if (candidate == null) {
                        for (Payment p : payments) {
                            if (p.isSystemDefault()) {
                                candidate = p;
                                break;
                            }
                        }
                    }
                    if (candidate == null) {
                        if (payments.size() == 1) {
                            selectedPayment = payments.get(0);
                        }
                    } else {
                        selectedPayment = candidate;
                    }
                    // Without a payment quick checkout is hidden; the unregistered button appears
                    // only for the anonymous type "active_remember".
                    if (selectedPayment == null) {
                        if (MobileShopSession.getAuthType(getContext()) != MobileShopAuthType.AUTHORIZATION
                                && Clock.getAnonymousType(getContext()).equals("active_remember")) {
                            updateUnregisteredButton(true, anonymous);
                        } else {
                            updateUnregisteredButton(false, anonymous);
                        }
                        if (quickCheckOutContainer != null) {
                            quickCheckOutContainer.setVisibility(View.GONE);
                        }
                    } else {
                        payment = selectedPayment;
                        updateUnregisteredButton(false, anonymous);
                        // The buy type follows the session: logged in 1, anonymous product 2,
                        // otherwise 0.
                        if (MobileShopSession.isLoggedIn(getContext())) {
                            buyType = 1;
                        } else if (this.product.isAnonymous()) {
                            buyType = 2;
                        } else {
                            buyType = 0;
                        }
                        updateQuickBuyFee();
                        setupConsentView(currentResponse);
                        quickCheckOutContainer.bindPayment(currentResponse, selectedPayment, guid);
                    }
                }
            }
            // Credits are loaded again for every answer and arrive in onCreditsLoaded.
            if (dashboardTask != null) {
                dashboardTask.cancel(true);
            }
            if (getContext() != null) {
                dashboardTask = new LoadCreditsTask(this, getContext().getApplicationContext())
                        .execute(new Void[0]);
            }
        } else {
            LogCat.w(TAG, "onCartPriceAvailable: cartProd is null for guid:" + guid);
        }
        // Cleared after the first answer, even when it held no entry with this guid.
        checkPriceMatch = false;
    }

    private void updateUnregisteredButton(boolean show, boolean anonymous) {
        // The button is visible only when asked for, the backend allows anonymous purchase, the
        // product is anonymous, login was not accepted and no anonymous session exists.
        int visibility = !BackendRegistry.getActiveBackend().isAnonymousPurchaseEnabled() || !anonymous
                || getGlobalCartContext().isLoginAccepted()
                || MobileShopSession.hasAnonymousSession(getContext()) || !show ? View.GONE : View.VISIBLE;
        if (unregisteredBuyButton != null) {
            unregisteredBuyButton.setVisibility(visibility);
        }
    }

    /**
     * Collects cart errors first, then those of this guid's entry; a null answer gives an empty
     * list.
     */
    private List<PriceError> getPriceErrors(CartPriceResponse response, String guid) {
        ArrayList<PriceError> list = new ArrayList<>();
        if (response != null) {
            if (response.hasErrors()) {
                list.addAll(response.getErrors());
            }
            CartProduct cartProd = response.getCart().getProduct(guid);
            if (cartProd != null && cartProd.hasErrors()) {
                list.addAll(cartProd.getErrors());
            }
        }
        return list;
    }

    private void updatePriceText(BigDecimal price, String currency) {
        // The price label is always shown, with an empty price when price is null; the button's
        // content description is the continue label alone then, or the continue label, " - " and
        // the price label otherwise.
        String formattedPrice = price != null ? PriceFormatter.format(price, currency) : "";
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.price, formattedPrice));
        setPriceVisible(true);
        if (priceText != null) {
            priceText.setText(builder);
        }
        if (price == null) {
            builder.setLength(0);
            builder.append(getString(R.string.button_continue));
        } else {
            builder.insert(0, " - ");
            builder.insert(0, getString(R.string.button_continue));
        }
        proceedButton.setContentDescription(builder);
    }

    private void loadCreditsAndHandle(int type, CartPriceResponse response, CartContextProvider cartContextProvider,
            CartContext cartContext) {
        // A credits load in progress is cancelled, and the new one passes its credits with the
        // captured arguments to handleCartValidityInfo.
        if (dashboardTask != null) {
            dashboardTask.cancel(true);
        }
        if (getContext() != null) {
            dashboardTask = new LoadCreditsTask(
                    credits -> handleCartValidityInfo(type, response, cartContextProvider, cartContext, credits),
                    getContext().getApplicationContext()).execute(new Void[0]);
        }
    }

    private void handleCartValidityInfo(int type, CartPriceResponse response, CartContextProvider cartContextProvider,
            CartContext cartContext, List<CreditItem> credits) {
        // hasOnlyCredits changes only when credits exist. Each cart product is counted once, however
        // many credits it matches.
        if (!credits.isEmpty()) {
            List<CartProduct> creditProducts = new ArrayList<>();
            List<CartProduct> cartProducts = getCartPriceRequestBody().getCart().getProducts();
            for (CartProduct cartProd : cartProducts) {
                for (CreditItem credit : credits) {
                    if (cartProd.getProductIdentifier().equals(credit.getProductIdentifier())) {
                        creditProducts.add(cartProd);
                        break;
                    }
                }
            }
            getGlobalCartContext().setHasOnlyCredits(creditProducts.size() == cartProducts.size());
        }
        // Step 1 opens customer data with request code 30, step 2 the payment list, step 3 a
        // missing-payments error, and step 4 continues; any other step is logged.
        int nextStep = ProductActionResolver.resolveAction(getContext(), response, cartContextProvider, requiresLogin(type));
        if (nextStep == 1) {
            CustomerSessionInfo sessionInfo = new CustomerSessionInfo(response.getCustomerSession());
            ArrayList customerFields = new ArrayList<>(response.getCustomerFields());
            Fragment fragment = new CustomerDataFragment(customerFields, sessionInfo);
            fragment.setTargetFragment(this, 30);
            mActivity.getEosFragmentManager().addFragment(fragment, null, 0, null, true, "CustomerDataFragment", -1);
            return;
        }
        if (nextStep == 2) {
            startFragment(new PaymentListFragment(false), "PaymentListFragment");
            return;
        }
        if (nextStep == 3) {
            int missingPaymentsMessage = R.string.tickeos_msg_missing_payments;
            if (MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.TCONNECT) {
                missingPaymentsMessage = R.string.tickeos_msg_missing_payments_tconnect;
            }
            ErrorDialogs.createBaseBuilder(getContext()).setMessage(missingPaymentsMessage)
                    .setTitle(R.string.tickeos_title_missing_payments).show();
            TrackingManager.getTracker()
                    .trackErrorEvent("global", getString(missingPaymentsMessage));
            return;
        }
        if (nextStep != 4) {
            LogCat.e(TAG, "handleCartValidityInfo: unknown nextStep=" + nextStep);
            return;
        }
        // A context without payment gets the default payment from the answer's payment list.
        if (cartContext.getPayment() == null) {
            cartContext.setPayment(PaymentHelper.getDefaultPayment(getContext(), response.getPayments()));
        }
        if (type != 2 && type != 1) {
            showSummaryFragment();
            return;
        }
        CartContext quickBuyContext = cartContextProvider.getCartContext();
        // A quick buy with missing customer fields and consent disabled copies the quick-buy
        // context into the global one, with the auth type set by buy type, and shows the summary;
        // otherwise the purchase is sent right away.
        if (BuyDataUtils.getMissingFields(quickBuyContext.getCartPriceResponse().getCart().getCustomerData()
                .getFields(), true).size() > 0 && !BackendRegistry.getActiveBackend().isCustomerConsentEnabled()) {
            MobileShopAuthType sessionAuthType = type == 1 ? MobileShopSession.getAuthType(getContext())
                    : type == 2 ? MobileShopAuthType.ANONYMOUS : MobileShopAuthType.NONE;
            getGlobalCartContext().setAuthType(sessionAuthType);
            getGlobalCartContext().setCartPriceRequestBody(quickBuyContext.getCartPriceRequestBody());
            getGlobalCartContext().setCartPriceResponse(quickBuyContext.getCartPriceResponse(), getContext());
            getGlobalCartContext().setPayment(quickBuyContext.getPayment());
            super.showSummaryFragment();
            return;
        }
        executeBuyRequest(cartContextProvider, buildBuyRequestData(quickBuyContext, true));
    }

    @Override
    public void onProductLoaded(Product product) {
        // Results after the fragment was removed are ignored; a missing product shows a dialog
        // whose button pops the fragment.
        if (isAdded()) {
            if (product == null) {
                ErrorDialogs.createBaseBuilder(getContext()).setMessage(R.string.tickeos_product_not_found)
                        .setNeutralButton(R.string.dialog_set, new ProductNotFoundClickListener(this)).show();
                return;
            }
            this.product = product;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            bindProductView(null);
            // A ticket action is priced as soon as its product is bound.
            if (ticketAction != null) {
                preValidateProduct();
            }
        }
    }

    private TickeosTicketAction createFavoriteAction() {
        TickeosTicketAction action = new TickeosTicketAction();
        action.setAction("PRODUCT_TICKEOS_CREATE_FAVORITE");
        // buildCartPriceItem also replaces cartProduct here.
        action.setCartProduct(buildCartPriceItem(false, true));
        return action;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Products can be viewed without login; requiresLogin decides this only when buying.
        return false;
    }
}
