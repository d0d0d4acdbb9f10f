/*
 * Shows the cart summary screen: the last cart price response, plus payment and customer-prefill
 * blocks, becomes form field views, user input survives view rebuilds, and the purchase is sent
 * from here. Price data lives in the shared cart context from getCartContextProvider.
 * requestCartPrice posts the request body, CartPriceRequestCallback feeds the answer into
 * applyCartPriceResponse, and that method stores it, rebuilds the fields through rebuildSummary,
 * drops removed products and updates the buy button. The fieldHandler built by rebuildSummary is
 * the hub for filling, reading and marking fields, so most methods do nothing until a response has
 * been rendered. Field input is saved as JSON in onStop and onSaveInstanceState and restored in
 * onCreateView.
 */
package de.rendavia.mticket.buyticket.summary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.ResourceListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.payment.PaymentParamsBuilder;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.cache.DrawableCache;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.helper.FingerprintHelper;
import de.rendavia.mticket.helper.LoadingHelper;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.RequestErrorHandler;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.LibraryRegistry;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.cartprice.CartItem;
import de.rendavia.mticket.model.cartprice.CartPrice;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentFee;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.modelutils.ModelUtils;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldBlock;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.container.CustomerConsentView;

import app.galtador.ui.R;
import app.galtador.ui.ScreenCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SummaryFragment extends BaseCartFragment implements DrawableCache.Listener, ResourceListener, FormField.FieldListener, ScreenCallbacks {

    /**
     * Handed to fieldHandler.setDefaultField after every rebuild; it uses the same payment_method
     * group that fillPaymentFields writes into.
     */
    private static final FieldIdentifier paymentMethodEntry = new FieldIdentifier(null, "payment_method", "Pan");

    /**
     * Bundle key for the saved field JSON; the class-name prefix keeps it apart from keys written
     * by other classes into the same bundle.
     */
    private final static String jsonFieldsKey = SummaryFragment.class.getName() + ".jsonFields";

    private ScrollView scrollView;
    private CustomerConsentView customerConsentView;
    private View buyButton;
    private ViewGroup navigationContainer;
    /**
     * Created by rebuildSummary only when a cart price response exists, so it is null before the
     * first render and callers check for null.
     */
    private DefaultFieldHandler fieldHandler;
    /**
     * Last captured field input, refreshed in onStop and onSaveInstanceState and reapplied by
     * onCreateView after the views are rebuilt.
     */
    private JsonObject savedFieldsJson;
    private RequestErrorHandler summaryHandler;
    /**
     * The price request currently running; CartPriceRequestCallback compares itself against this
     * field so that only the latest request resets the progress UI.
     */
    RequestTask<CartPriceResponse> cartPriceRequest;
    /**
     * Errors handed in through setPriceErrors. They are shown in onStart or showPriceErrors and
     * dropped in onStop, so they appear only once per start.
     */
    private ArrayList<PriceError> priceList;
    // true while the summary views are being rebuilt
    private boolean isRendering = true;
    /**
     * Blocks actually shown on screen; only blocks with at least one field are added, and this
     * list is handed to the DefaultFieldHandler.
     */
    private ArrayList<FieldBlock> summaryViews = new ArrayList<>();

    public SummaryFragment() {
        super();
    }

    /**
     * Handles a click on the buy button.
     *
     * @param frag SummaryFragment to trigger the click for
     */
    static void handleBuyClick(SummaryFragment frag) {
        // Before rebuildSummary has built a handler, the click does nothing.
        FieldHandler handler = frag.fieldHandler;

        if (handler != null) {
            // The buy request is sent only when validate(true) returns false; a true result
            // removes the loading overlay and scrolls to the first invalid field instead.
            if (!handler.validate(true)) {
                frag.executeBuyRequest(frag.getCartContextProvider(), frag.buildBuyRequest(true));
            } else {
                LoadingHelper.removeLoading(frag.getView());
                UiHelper.scrollToFirstInvalid(frag.fieldHandler, frag.scrollView);
            }
        }
    }

    /**
     * Sends the current cart request body for pricing and keeps the running task in
     * cartPriceRequest. Before sending, it carries over the last cart id, shows progress, appends
     * item input from the form, picks the auth mode and warns about removed products. The answer
     * arrives in CartPriceRequestCallback, which calls applyCartPriceResponse on success.
     */
    final void requestCartPrice() {
        CartPriceItem requestBody = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();

        // set the cart id of the last response
        if (response != null) {
            // Reusing the response's cart id ties this request to the cart of the last answer;
            // without a response the body keeps the id it already has.
            requestBody.setCartId(response.getCartId());
        }

        ProgressHelper.show(getActivity());

        updateProgressBar(true, getString(R.string.dialog_cart_udpate));

        // in case we have user input, add it to the request data
        BuyRequestData formFieldData = buildBuyRequest(false);
        if (formFieldData.hasItems()) {
            List<CartItem> list = formFieldData.getItems();

            // The new items are appended to CartPrice.items.
            requestBody.getCartPrice().getItems().addAll(list);
        }

        // Anonymous sessions send mode 2; every other auth type sends 1.
        int authMode = 1;
        MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());
        if (authType == MobileShopAuthType.ANONYMOUS) {
            authMode = 2;
        }

        // The removed-products notice is shown while the request still goes out, because show
        // returns at once and does not wait for the user.
        if (requestBody.getRemovedCount() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.dialog_cart_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_cart_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new DismissListener(this))
                    .setCancelable(false)
                    .show();
        }

        CartPriceRequest cartPriceRequest = CartPriceRequest.create(getActivity(), requestBody, authMode);

        // The fragment itself is passed as the callback; the returned task is stored so
        // CartPriceRequestCallback.onReset can tell whether it is still the current one.
        this.cartPriceRequest = new CartPriceRequestCallback(this, this).execute(cartPriceRequest);
    }

    /**
     * Recreates all summary views from the stored response. The correction blocks keep their
     * order; payment blocks go after each block with a payment_choice field, fee blocks after each
     * block with a total field, and for anonymous checkouts a prefill checkbox block goes after
     * the last customer block. With no response the area stays empty, fieldHandler keeps its
     * previous value and isRendering stays true.
     */
    private void rebuildSummary() {
        isRendering = true;

        LinearLayout root = scrollView.findViewById(R.id.tickeos_summary_inflation_area);
        // Old views and blocks are dropped first so that repeated rebuilds do not stack
        // duplicates.
        root.removeAllViews();
        summaryViews.clear();

        CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();
        if (response != null) {
            Payment payment = getCartContextProvider().getCartContext().getPayment();
            List<LayoutBlock> blocks = response.getCartPrice().getCorrections().getCorrectionList();
            // if the user has not decided a payment method, add its choices to the
            // summary
            if (payment != null && payment.hasLayoutBlocks()) {
                // Inserts go into a new list, which leaves the list returned by the response as it
                // was.
                List<LayoutBlock> newBlocks = new ArrayList<>(blocks.size() + payment.getLayoutBlocks().size());

                for (LayoutBlock block : blocks) {
                    newBlocks.add(block);

                    // Example: blocks [A, B with payment_choice, C] and payment blocks [P1, P2]
                    // become [A, B, P1, P2, C]; each block holding a payment_choice field gets its
                    // own copy of the choices.
                    ProductField paymentChoice = block.getField("payment_choice");
                    if (paymentChoice != null) {
                        newBlocks.addAll(payment.getFilteredLayoutBlocks(true));
                    }
                }

                blocks = newBlocks;
            }

            if (payment != null) {
                PaymentFee details = payment.getFee();

                if (details != null && details.hasLayoutBlocks()) {
                    List<LayoutBlock> newBlocks = new ArrayList<>(blocks.size() + details.getLayoutBlocks().size());

                    for (LayoutBlock block : blocks) {
                        // Fee blocks from getFilteredLayoutBlocks(false) follow each block holding
                        // a total field, e.g. [Items, Total] becomes [Items, Total, Fee].
                        ProductField totalField = block.getField("total");
                        newBlocks.add(block);

                        if (totalField != null) {
                            newBlocks.addAll(details.getFilteredLayoutBlocks(false));
                        }
                    }

                    blocks = newBlocks;
                }
            }

            // The prefill checkbox is offered only when the backend allows anonymous checkout and
            // customer prefill and the session is anonymous.
            if (BackendRegistry.getActiveBackend().hasAnonymousCheckout() && BackendRegistry.getActiveBackend().supportsCustomerPrefill()
                    && MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.ANONYMOUS) {
                Context context = getContext();
                LayoutBlock customerBlock = null;

                // search for the last layout block which contains a customer field
                for (LayoutBlock block : blocks) {
                    List<ProductField> fields = block.getFields();

                    // A block counts as a customer block if any of its fields is in the customer
                    // group; later matches overwrite earlier ones, so the last such block wins.
                    boolean isCustomerBlock = false;
                    for (ProductField field : fields) {
                        if ("customer".equals(field.getGroup())) {
                            isCustomerBlock = true;
                        }

                        // Stops scanning this block's fields at the first customer field found.
                        if (isCustomerBlock) {
                            break;
                        }
                    }

                    if (isCustomerBlock) {
                        customerBlock = block;
                    }
                }

                // now add layout block with prefill personal data checkbox
                if (customerBlock != null) {
                    List<LayoutBlock> newBlocks = new ArrayList<>(blocks.size() + 1);

                    for (LayoutBlock block : blocks) {
                        newBlocks.add(block);

                        // The identity check puts the checkbox block right after that exact block
                        // instance, even if an equal block appears elsewhere.
                        if (block == customerBlock) {
                            LayoutBlock additionalBlock = new LayoutBlock();
                            ProductField checkboxField = new ProductField();

                            checkboxField.setType("account_field");
                            // The field identifier equals the preference key whose stored value
                            // sets the checkbox's checked option below.
                            checkboxField.setIdentifier(MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA.toString());
                            checkboxField.setTitle(context.getString(R.string.prefill_customer_data_at_unregistered_purchase_summary_title));
                            checkboxField.setDescription(context.getString(R.string.prefill_customer_data_at_unregistered_purchase_summary_description));
                            checkboxField.setGroup("customer");

                            JsonObject optionsJson = new JsonObject();
                            optionsJson.addProperty("type", "checkbox");
                            optionsJson.addProperty("checked",
                                    SharedPrefs.getBoolean(context, MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false));
                            optionsJson.addProperty("default", "");

                            checkboxField.setOptions(optionsJson);

                            List<ProductField> fields = new ArrayList<>();
                            fields.add(checkboxField);

                            additionalBlock.setFields(fields);
                            newBlocks.add(additionalBlock);
                        }
                    }

                    blocks = newBlocks;
                }
            }

            // The product fields are fetched before the loop so that the same instances can be
            // removed from blocks and added back later.
            List<ProductField> productFields = ModelUtils.getProductFields(blocks, true);
            boolean productFieldsApplied = false;

            // With cart price fields, the product fields are removed from every block before it
            // becomes a view; after the first block is rendered they are appended to that block
            // alone, and later blocks stay without them.
            for (LayoutBlock block : blocks) {
                // do not show the product fields in the summary
                if (BackendRegistry.getActiveBackend().hasCartPriceFields()) {
                    for (ProductField productField : productFields) {
                        block.getFields().remove(productField);
                    }
                }

                FieldBlock summaryFieldBlock = new FieldBlock(getActivity(), block, this, false);
                // A block whose view has no fields gets no view and is not passed to the field
                // handler.
                if (summaryFieldBlock.getFields().size() > 0) {
                    summaryViews.add(summaryFieldBlock);

                    root.addView(summaryFieldBlock);
                }

                if (BackendRegistry.getActiveBackend().hasCartPriceFields() && !productFieldsApplied) {
                    // add the product fields back to the first layout block
                    for (ProductField productField : productFields) {
                        block.getFields().add(productField);
                    }

                    productFieldsApplied = true;
                }
            }

            // The handler only knows the blocks collected in summaryViews, so fields of skipped
            // empty blocks cannot be found or filled.
            fieldHandler = new DefaultFieldHandler(getActivity(), summaryViews, null, this);
            isRendering = false;
            fieldHandler.setDefaultField(paymentMethodEntry);

            // reevaluate the options menu now that the fields exist
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Enables the buy button only when a request body, an error-free response and cart price, a
     * corrections object with no pending corrections, a chosen payment and a buyable cart all
     * exist; any missing part disables it. Until setupNavigation has created the button, this has
     * no effect.
     */
    final void updateButtonState() {
        CartPriceItem requestData = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse response = getCartContextProvider().getCartContext().getCartPriceResponse();
        Payment payment = getCartContextProvider().getCartContext().getPayment();

        if (requestData != null && response != null && !response.hasErrors() && response.getCartPrice() != null && !response.getCartPrice().hasErrors()
                && response.getCartPrice().getCorrections() != null && !response.getCartPrice().getCorrections().hasCorrections() && payment != null
                && response.getCartPrice().isBuyable()) {
            setBuyButtonEnabled(true);
        } else {
            setBuyButtonEnabled(false);
        }
    }

    /**
     * If the base class reports a change, this returns true and does nothing more. Otherwise, an
     * auth type that differs from the one stored with the last price answer clears the payment and
     * reprices the cart, yet the method still returns false.
     */
    @Override
    protected boolean checkAuthChanged() {
        if (super.checkAuthChanged()) {
            return true;
        }

        // recalculate the price
        if (MobileShopSession.getAuthType(getContext()) != getCartContextProvider().getCartContext().getAuthType()) {
            setPayment(null);
            requestCartPrice();
        }

        return false;
    }

    public void reloadCartPrice() {
        requestCartPrice();
    }

    /**
     * Shows errors given to setPriceErrors right away; nothing happens unless both the errors and
     * the field handler exist.
     */
    public void showPriceErrors() {
        if (priceList != null && fieldHandler != null) {
            fieldHandler.handleErrors(priceList);
            UiHelper.scrollToFirstInvalid(fieldHandler, scrollView);
        }
    }

    /**
     * A null intent is replaced so extras can be attached. Results arriving while the fragment is
     * not resumed are deferred and replayed from onResume. For codes 28 and 29, a successful
     * result gets the full buy request attached before the base class sees it; code 30 only checks
     * the handler, code 32 is not passed on, and every other code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data2) {
        if (data2 == null) {
            data2 = new Intent();
        }

        final Intent data = data2;

        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 30) {
            if (fieldHandler == null) {
                LogCat.e(SummaryFragment.class.getSimpleName(), "onActivityResult: cardio: fieldhandler == null");
                return;
            }
        } else if (requestCode == 28 || requestCode == 29) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle payload = new Bundle();
                // buildBuyRequest(true) copies the cart id and total from the stored response, so
                // a response must exist by this point.
                putBuyData(buildBuyRequest(true), payload);
                data.putExtra(BaseFragment.EXTRA_EXTRAS, payload);
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode != 32) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registered here and removed in onDetach, so onResourceDownloaded is only called while
        // the fragment is attached.
        TickeosLibraryInternal.addResourceListener(this);

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by handleRequestError, which lets this handler deal with an error before any dialog
        // is shown.
        summaryHandler = new RequestErrorHandler(getContext(), getEosFragmentManager(), getCartContextProvider());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menus are inflated every time; onPrepareOptionsMenu then decides which items are
        // visible.
        inflater.inflate(R.menu.summary, menu);
        inflater.inflate(R.menu.cardio, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_summary, container, false);

        scrollView = view.findViewById(R.id.main_scroll_view);
        navigationContainer = view.findViewById(R.id.navigation_button_container);

        mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = view.findViewById(R.id.progressbar_text);
        customerConsentView = view.findViewById(R.id.customer_consent_view);

        // Bundle JSON is used only when no in-memory copy from onStop or onSaveInstanceState
        // exists on this instance.
        if (savedInstanceState != null && savedFieldsJson == null && savedInstanceState.containsKey(jsonFieldsKey)) {
            String jsonString = savedInstanceState.getString(jsonFieldsKey);
            JsonParser parser = new JsonParser();

            savedFieldsJson = (JsonObject) parser.parse(jsonString);
        }

        // When prefill is enabled, stored customer data, wrapped as an object under the key
        // customer, replaces savedFieldsJson entirely, so input restored from the bundle is
        // dropped.
        if (BackendRegistry.getActiveBackend().hasAnonymousCheckout() && BackendRegistry.getActiveBackend().supportsCustomerPrefill()
                && SharedPrefs.getBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false)) {
            String userData = SharedPrefs.getString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, "");

            // An empty stored string means no data; malformed JSON or a value that is not an
            // object is caught and logged, and savedFieldsJson stays unchanged.
            if (!userData.equals("")) {
                try {
                    JsonObject prefilledFieldsJson = new JsonObject();
                    JsonParser parser = new JsonParser();

                    prefilledFieldsJson.add("customer", parser.parse(userData).getAsJsonObject());
                    savedFieldsJson = prefilledFieldsJson;
                } catch (JsonSyntaxException | IllegalStateException e) {
                    LogCat.e(SummaryFragment.class.getSimpleName(), "onAttach: read CartContext from Prefs failed after update. Exception: " + e.toString());
                }
            }
        }

        // savedFieldsJson either contains the data we got in onSaveInstanceState(),
        // the prefilled customer data or null in the first run.
        JsonObject fieldsJson = savedFieldsJson;

        rebuildSummary();

        // now apply all saved user inputs
        if (fieldsJson != null && fieldHandler != null)
            fieldHandler.fillFields(fieldsJson);

        // Payment fields are filled after the restored input, so the stored payment overrides any
        // payment value that came from the saved JSON.
        fillPaymentFields(getCartContextProvider().getCartContext().getPayment());
        // Price errors are marked last so they land on fields that are already filled.
        applyPriceAdjustments(getCartContextProvider().getCartContext().getCartPriceResponse());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ProgressHelper.hide(getActivity());
        TickeosLibraryInternal.removeResourceListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View v = getActivity().getCurrentFocus();

        if (v != null) {
            v.clearFocus();
        }

        int itemId = item.getItemId();
        Backend backend = BackendRegistry.getActiveBackend();

        if (itemId == R.id.action_cart_add) {
            TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_summary_button_card_add));
            boolean inBackendBundle = TickeosLibraryInternal.finishedFlag;
            Intent productListIntent = TickeosLibraryInternal.getBundleIntent("de.rendavia.mticket.TickeosLibrary.PRODUCTLIST." + BackendRegistry
                    .getActiveBackend().getId());

            // origin of the added item is determined through the latest timestamp of the cartprice request body items
            long latestTimestamp = 0;
            // The product with the strictly highest timestamp decides the origin; with no
            // products, or all timestamps at zero, it stays direct. Example: timestamps 5
            // (timetable) and 9 (direct) give direct.
            String origin = "direct";
            CartPriceItem cartPriceItem = getCartContextProvider().getCartContext().getCartPriceRequestBody();

            for (CartProduct item2 : cartPriceItem.getCartPrice().getProducts()) {
                if (item2.getTimestamp() > latestTimestamp) {
                    latestTimestamp = item2.getTimestamp();
                    origin = item2.getOrigin();
                }
            }

            // Timetable origin opens the product list bundle or finishes the activity. Any other
            // origin tries the bundle intent, then the dashboard, then the product list, and pops
            // back when the target fragment already is that screen.
            switch (origin) {
            case "timetable":

                if (productListIntent != null) {
                    launchIntent(productListIntent);
                } else {
                    getActivity().finish();
                }

                break;
            default:
                if (productListIntent != null) {
                    launchIntent(productListIntent);
                } else if (backend.hasDashboard()) {
                    if (getTargetFragment() instanceof DashboardFragment) {
                        getEosFragmentManager().popBackStack();
                    } else {
                        startFragment(new DashboardFragment(), "DashboardFragment");
                    }
                } else if (backend.hasProductList()) {
                    if (getTargetFragment() instanceof ProductListFragment) {
                        getEosFragmentManager().popBackStack();
                    } else {
                        if (BackendRegistry.getActiveBackend().usesPagerProductList()) {
                            BaseFragment fragment = new ProductListPagerFragment();
                            Bundle args = fragment.initArguments();
                            args.putString("origin", "direct");
                            getEosFragmentManager().addFragment(fragment, null, 0, null, true, "ProductListPagerFragment", -1);
                        } else {
                            BaseFragment fragment = new ProductListFragment();
                            Bundle args = fragment.initArguments();
                            args.putString("origin", "direct");
                            getEosFragmentManager().addFragment(fragment, null, 0, null, true, "ProductListFragment", -1);
                        }
                    }
                }

                break;
            }

            return true;
        } else if (itemId == R.id.action_cart_clear) {
            TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_summary_button_card_clear));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_cart_clear_title)
                    .setMessage(R.string.dialog_cart_clear)
                    .setPositiveButton(R.string.dialog_set, new CartClearListener(this))
                    .setNegativeButton(R.string.dialog_cancel, null);
            builder.create().show();

            return true;
        } else if (itemId == R.id.action_cardio) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Add is shown only with a cart and some destination (bundle intent, dashboard or product
        // list); clear is shown whenever the cart is enabled.
        boolean hasCart = BackendRegistry.getActiveBackend().isCartEnabled();

        // check for product list backend
        boolean intentExists = false;
        boolean inBackendBundle = TickeosLibraryInternal.finishedFlag;
        Intent productListIntent = TickeosLibraryInternal.getBundleIntent("de.rendavia.mticket.TickeosLibrary.PRODUCTLIST." + BackendRegistry
                .getActiveBackend().getId());

        if (productListIntent != null) {
            intentExists = true;
        }

        boolean hasDashboard = BackendRegistry.getActiveBackend().hasDashboard();
        boolean hasProductList = BackendRegistry.getActiveBackend().hasProductList();

        menu.findItem(R.id.action_cart_add).setVisible(hasCart && (intentExists || hasDashboard || hasProductList));
        menu.findItem(R.id.action_cart_clear).setVisible(hasCart);

        // hide the CardIO menu item
        MenuItem item = menu.findItem(R.id.action_cardio);
        if (item != null) {
            LibraryRegistry.isAvailable("io.card.payment.CardIOActivity");
            item.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 31) {
            if (permissions.length > 0 && "android.permission.CAMERA".equals(permissions[0])) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    getActivity();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays the results that onActivityResult deferred while the fragment was not resumed.
        replayDeferredActivityResults();

        // inform the user about products removed from the cart
        CartPriceItem cartRequestBody = getCartContextProvider().getCartContext().getCartPriceRequestBody();

        // The notice appears on every resume as long as the removed count stays above zero.
        if (cartRequestBody.getRemovedCount() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.dialog_cart_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.dialog_cart_product_was_removed))
                    .setPositiveButton(R.string.dialog_set, new CancelClickListener(this))
                    .setCancelable(false)
                    .show();
        }

        TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_summary));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Raw field values are captured, unlike buildBuyRequest, which reads non-raw ones; the
        // same JSON is kept in memory and written to the bundle.
        savedFieldsJson = buildFieldsJson(true);
        String json = GsonProvider.getGson().toJson(savedFieldsJson);

        outState.putString(jsonFieldsKey, json);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so onDrawableLoaded only arrives while the fragment is
        // started.
        DrawableCache.getInstance().addListener(this);

        if (priceList != null && fieldHandler != null) {
            fieldHandler.handleErrors(priceList);
            UiHelper.scrollToFirstInvalid(fieldHandler, scrollView);
        }
    }

    @Override
    public void onStop() {
        priceList = null;
        // Input is captured while the views still exist, so onCreateView can restore it even
        // without a saved bundle.
        savedFieldsJson = buildFieldsJson(true);
        DrawableCache.getInstance().removeListener(this);
        super.onStop();
    }

    /**
     * Stores the payment in the cart context and mirrors it into the payment fields;
     * checkAuthChanged passes null to reset the selection.
     */
    public void setPayment(Payment payment) {
        getCartContextProvider().getCartContext().setPayment(payment);
        fillPaymentFields(payment);
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();

        String title = BackendRegistry.getActiveBackend().isCartEnabled() ? getString(R.string.headline_cart)
                : getString(R.string.headline_summary);
        getNavigationController().setTitle(title);

        ConfirmButtonState buttonState = new ConfirmButtonState();
        Payment activePayment = getCartContextProvider().getCartContext().getPayment();
        MobileShopAuthType authType = MobileShopSession.getAuthType(getActivity());

        if (authType == MobileShopAuthType.AUTHORIZATION
                || authType == MobileShopAuthType.USER_PASSWORD) {
            if (!MobileShopSession.isConfirmedPurchase(getContext())
                    || (authType == MobileShopAuthType.AUTHORIZATION && !FingerprintHelper.isSupported(getContext()))) {
                // Without a response or a global cart context, the confirm setup is skipped and
                // only logged, leaving the button state at its defaults.
                if (getCartContextProvider().getCartContext().getCartPriceResponse() != null && getGlobalCartContext() != null) {
                    buttonState.setupConfirm(getActivity(), getCartContextProvider().getCartContext().getCartPriceResponse().getCartPrice().getTotal().getAmount(),
                            getGlobalCartContext().hasOnlyCredits());
                } else {
                    LogCat.e(SummaryFragment.class.getSimpleName(), "CartPriceResponse or globalCartContext are null");
                }

            } else if (activePayment != null) {
                // set the button labels
                buttonState.setupBuy(activePayment, getActivity(), getCartContextProvider(), getGlobalCartContext());
            } else {
                buttonState.setButtonText(getString(R.string.button_buy_without_price));
            }
        } else if (activePayment != null) {
            buttonState.setupBuy(activePayment, getActivity(), getCartContextProvider(), getGlobalCartContext());
        } else {
            buttonState.setButtonText(getString(R.string.button_buy_without_price));
        }

        final Payment payment = getCartContextProvider().getCartContext().getPayment();
        navigationContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (getString(R.string.tickeos_tracking_summary_button_buy).equals(buttonState.getTrackingLabel()) && payment != null &&
                payment.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
            getContext();
        }

        // Buttons for PayPal
        if (payment != null && payment.getProvider().equalsIgnoreCase("paypal")) {
            PayPalAvailability availability = new PayPalAvailability(getContext());

            if (availability.getStatus(payment.getId()) == 0) {
                if (!payment.hasAdditionalStep()) {
                    // Without an additional step, the logo button is used only when the
                    // confirm-purchase preference is set; otherwise the standard navigation button
                    // is used.
                    if (SharedPrefs.getBoolean(mActivity, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false)) {
                        View v = inflater.inflate(R.layout.tickeos_button_buy_with_paypal_logo_left, navigationContainer, false);

                        buyButton = v;
                        navigationContainer.addView(v);
                    } else {
                        // Inflating with attach true returns the container, so the button has to
                        // be looked up inside it.
                        View v = inflater.inflate(R.layout.tickeos_button_navigation, navigationContainer, true);

                        buyButton = v.findViewById(R.id.btn_navigation);
                    }
                } else {
                    // The de locale puts the PayPal logo on the right; any other locale puts it on
                    // the left.
                    String language = LocaleHelper.resolveString(getContext().getResources(), "tickeos_locale");

                    if (language.equals("de")) {
                        View v = inflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_right, navigationContainer, false);

                        buyButton = v;
                    } else {
                        View v = inflater.inflate(R.layout.tickeos_button_proceed_with_paypal_logo_left, navigationContainer, false);

                        buyButton = v;
                    }

                    navigationContainer.addView(buyButton);
                }
            } else {
                View v = inflater.inflate(R.layout.tickeos_button_navigation, navigationContainer, true);

                buyButton = v.findViewById(R.id.btn_navigation);
            }
        } else {
            View v = inflater.inflate(R.layout.tickeos_button_navigation, navigationContainer, true);

            buyButton = v.findViewById(R.id.btn_navigation);
        }

        buyButton.setVisibility(View.VISIBLE);

        // Only plain Buttons get the text; other layouts keep their own content but still receive
        // the content description.
        if (buyButton instanceof Button) {
            ((Button) buyButton).setText(buttonState.getButtonText());
        }

        buyButton.setContentDescription(buttonState.getButtonText());
        buyButton.setOnClickListener(new ConfirmClickListener(this, buttonState));

        // The enabled state is recomputed for the new button, since a freshly inflated view starts
        // enabled.
        updateButtonState();

        // The consent view is only touched when the backend uses cart price fields; otherwise its
        // visibility stays as the layout sets it.
        if (BackendRegistry.getActiveBackend().hasCartPriceFields()) {
            CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();

            if (cartPriceResponse != null) {
                customerConsentView.setVisibility(View.VISIBLE);
                customerConsentView.populate(mActivity, cartPriceResponse);
            } else {
                customerConsentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "inline_cart";
    }

    @Override
    public void onLoadingChanged(boolean start) {
    }

    @Override
    public void onResourceDownloaded(Resource resource, File target) {
        Payment payment = getCartContextProvider().getCartContext().getPayment();

        // refresh the view of the currently chosen payment method if the
        // corresponding icon has been fetched
        if (payment != null && resource.getIdentifier().equals(payment.getLogoResourceIdentifier())) {
            fillPaymentFields(payment);
        }
    }

    /**
     * Writes the payment in two steps. First the whole payment object, turned into JSON by Gson,
     * goes into payment_method.payment_choice; a null payment becomes a JSON null. Then each
     * redirect parameter from PaymentParamsBuilder goes into the hidden payment_method field of
     * the same name, and missing fields are logged and skipped. Both steps need fieldHandler, so
     * calls before the first rebuild do nothing.
     */
    private void fillPaymentFields(Payment payment) {
        if (fieldHandler != null) {
            // fill the payment choice field
            JsonObject json = new JsonObject();
            JsonObject paymentMethodJson = new JsonObject();

            paymentMethodJson.add("payment_choice", GsonProvider.getGson().toJsonTree(payment));
            json.add("payment_method", paymentMethodJson);

            fieldHandler.fillFields(json);
        }

        // fill all relevant data into the hidden payment fields
        if (fieldHandler != null) {
            HashMap<String, String> map = new HashMap<>();

            PaymentParamsBuilder.addRedirectParams(mActivity, payment, map);

            for (Map.Entry<String, String> entry : map.entrySet()) {
                FieldIdentifier identifier = new FieldIdentifier(null, "payment_method", entry.getKey());
                FormField field = fieldHandler.findFieldByIdentifier(identifier);

                if (field != null) {
                    field.getViewType().setValue(entry.getValue());
                } else {
                    LogCat.e(SummaryFragment.class.getSimpleName(), "fillHiddenPaymentFields  field=" + entry.getKey() + " not found");
                }
            }
        }
    }

    private void setBuyButtonEnabled(boolean enabled) {
        // buyButton is null until setupNavigation() has created it
        if (buyButton != null) {
            buyButton.setEnabled(enabled);
        }
    }

    /**
     * Returns an empty object when no handler exists, so callers always get a non-null object.
     */
    private JsonObject buildFieldsJson(boolean raw) {
        JsonObject serializedFields = new JsonObject();

        if (fieldHandler != null) {
            fieldHandler.applyJson(serializedFields, raw, false);
        }

        return serializedFields;
    }

    /**
     * Turns the form JSON into BuyRequestData through Gson. With completeCart, the request body's
     * cart price and the last response's cart id and total are copied in, which requires a stored
     * response. Without it, only form input is returned, which is what requestCartPrice needs.
     * Product fields from the corrections are merged when the backend uses cart price fields.
     */
    private BuyRequestData buildBuyRequest(boolean completeCart) {
        JsonObject fieldsJson = buildFieldsJson(false);
        BuyRequestData data = GsonProvider.getGson().fromJson(fieldsJson, BuyRequestData.class);
        CartPriceItem requestData = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse responseData = getCartContextProvider().getCartContext().getCartPriceResponse();

        if (completeCart) {
            data.setCartPrice(requestData.getCartPrice());
            data.setCartId(responseData.getCartId());
            data.setTotal(responseData.getCartPrice().getTotal());
        }

        if (BackendRegistry.getActiveBackend().hasCartPriceFields() && responseData != null && responseData.getCartPrice() != null
                && responseData.getCartPrice().getCorrections() != null) {
            ModelUtils.applyProductFields(data, responseData.getCartPrice().getCorrections().getCorrectionList(), true);
        }

        return data;
    }

    @Override
    public void onFieldChanged(FormField field) {
        // Changes made while views are being built are ignored, so filling fields during a rebuild
        // does not trigger new price requests.
        if (isRendering) {
            return;
        }

        String fieldType = field.getProductField().getType();
        String fieldName = field.getProductField().getName();

        // Because && binds tighter than ||, product and voucher fields always reprice, while a
        // fixed field reprices only when it is named voucher.
        if ("product".equals(fieldType) || "voucher".equals(fieldType) || "fixed".equals(fieldType)
                && "voucher".equals(fieldName)) {
            requestCartPrice();
        }
    }

    /**
     * Stores the response and the current auth type, auto-picks a lone payment, rebuilds the
     * views, refills payment fields, syncs items and drops products missing from the response. It
     * then marks price errors, updates the button and hides progress. The rebuild must precede
     * every fill because it recreates the fields. Example: request products [a, b] and response
     * products [a] leave [a] in the request.
     */
    static void applyCartPriceResponse(SummaryFragment fragment, CartPriceResponse response) {
        fragment.getCartContextProvider().getCartContext().setCartPriceResponse(response, fragment.getContext());
        fragment.getCartContextProvider().getCartContext().setAuthType(MobileShopSession.getAuthType(fragment.getContext()));

        // assume the payment selection if the user has no choice
        if (response.getPayments().size() == 1) {
            // Exactly one offered payment is selected automatically; with zero or several, the
            // current choice is left unchanged.
            fragment.setPayment((Payment) response.getPayments().get(0));
        }

        fragment.rebuildSummary();

        fragment.fillPaymentFields(fragment.getCartContextProvider().getCartContext().getPayment());
        CartPrice priceResponse = response.getCartPrice();

        // take over the items of the response and remove products from the
        // request which are missing in the response
        if (priceResponse != null) {
            CartPriceItem requestData = fragment.getCartContextProvider().getCartContext().getCartPriceRequestBody();
            // The request's items are replaced by the items from the response, so the next request
            // starts from the priced list.
            requestData.getCartPrice().setItems(priceResponse.getItems());

            for (Iterator<CartProduct> it = requestData.getCartPrice().getProducts().iterator(); it.hasNext();) {
                CartProduct p1 = it.next();
                boolean notFound = true;

                // Each request product is compared by id against every response product; a single
                // match keeps it.
                for (CartProduct p2 : priceResponse.getProducts()) {
                    if (p1.getId().equals(p2.getId())) {
                        notFound = false;
                    }
                }

                if (notFound) {
                    it.remove();
                }
            }
        }

        fragment.applyPriceAdjustments(response);

        fragment.updateButtonState();

        fragment.updateProgressBar(false, "");
        ProgressHelper.hide(fragment.getActivity());
    }

    @Override
    public void handleRequestError(HttpResponseStatus error) {
        // RequestErrorHandler is asked first; only errors it does not handle show a dialog and are
        // tracked.
        if (!summaryHandler.handle(error)) {
            ErrorDialogs.buildErrorDialog(getActivity(), error).show();
            TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(this.getActivity(), error, null).toString());
        }
    }

    /**
     * The errors are shown on the next onStart or showPriceErrors, not immediately.
     */
    public void setPriceErrors(ArrayList<PriceError> priceList) {
        // The buy button is enabled at once, before the errors are displayed.
        this.setBuyButtonEnabled(true);
        this.priceList = priceList;
    }

    /**
     * Marks cart price errors first, then correction errors, on the fields; with no response, no
     * cart price or no handler, nothing is marked.
     */
    private void applyPriceAdjustments(CartPriceResponse cartPriceResponse) {
        if (cartPriceResponse == null) {
            return;
        }

        CartPrice cartPrice = cartPriceResponse.getCartPrice();

        if (cartPrice != null && fieldHandler != null) {
            if (cartPrice.hasErrors()) {
                fieldHandler.handleErrors(cartPrice.getErrors());
            }

            if (cartPrice.getCorrections().hasCorrections()) {
                fieldHandler.handleErrors(cartPrice.getCorrections().getPriceErrors());
            }
        }
    }

    /**
     * Launches a copy of the given intent with the active backend id.
     */
    private boolean launchIntent(Intent intent) {
        // Working on a copy leaves the passed intent unchanged. A missing target activity is
        // logged and yields false; the callers shown here ignore the result.
        Intent inBackendBundle = new Intent(intent);

        // pass the active backendId
        inBackendBundle.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendRegistry.getActiveBackend().getId());

        try {
            startActivity(inBackendBundle);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace("SummaryFragment", e);
            return false;
        }
    }

    @Override
    public void onDrawableLoaded(String id, Drawable drawable) {
        // Every loaded drawable refreshes the payment fields, whatever its id.
        fillPaymentFields(getCartContextProvider().getCartContext().getPayment());
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
}
