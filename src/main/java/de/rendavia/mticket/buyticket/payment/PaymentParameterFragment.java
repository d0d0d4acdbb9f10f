/*
 * Screen for entering or viewing the parameters of one payment method. onCreateView builds form
 * fields from the payment's layout blocks. For a new payment, the action button calls
 * submitPayment, which either posts an HTML form or sends a PaymentOrder. The form path goes
 * through HtmlFormCallback, whose redirect leads to submitRedirect and PaymentSaveCallback. A
 * stored payment instead offers menu actions to set it as default or delete it. Entered values are
 * kept in savedFields across view and instance recreation. Outcomes are reported to the caller
 * through deliverPaymentResult with an action string, and finished flows pop the back stack.
 */
package de.rendavia.mticket.buyticket.payment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.LibraryRegistry;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestData;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentBody;
import de.rendavia.mticket.model.payment.PaymentDetail;
import de.rendavia.mticket.model.payment.PaymentMethodsProvider;
import de.rendavia.mticket.model.payment.PaymentOrder;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.model.payment.PaymentStatus;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.request.FollowRedirectPostRequest;
import de.rendavia.mticket.request.payment.PaymentProcessRequest;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldBlock;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.FormField;

import app.galtador.ui.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentParameterFragment extends BasePaymentFragment implements View.OnClickListener {

    /**
     * Argument keys are prefixed with the class name. The constructors write them and onCreate
     * reads them back.
     */
    public static final String argPayment = PaymentParameterFragment.class.getName() + ".PAYMENT";
    public static final String argInBuy = PaymentParameterFragment.class.getName() + ".IN_BUY";
    public static final String argRequest = PaymentParameterFragment.class.getName() + ".REQUEST";
    /**
     * Key for the map of field values kept in the instance state.
     */
    private static final String savedValuesKey = PaymentParameterFragment.class.getName() + ".VALUES";
    /**
     * Field values are grouped under the payment_method JSON key, the same key that
     * collectFieldValues reads and onCreateView restores.
     */
    private static final FieldIdentifier paymentMethodField = new FieldIdentifier(null, "payment_method", "Pan");

    /**
     * Filled from the arguments in onCreate, so it is null before then.
     */
    Payment payment;
    BuyRequestData buyItem;
    boolean inBuyFlow;
    private View rootView;
    DefaultFieldHandler fieldHandler;
    /**
     * Holds field values between onDestroyView or a restored instance state and the next
     * onCreateView, which applies them once and sets this back to null.
     */
    private HashMap<String, String> savedFields;


    /**
     * Used when the framework recreates the fragment; its state then comes from the arguments
     * bundle written earlier.
     */
    public PaymentParameterFragment() {
    }

    public PaymentParameterFragment(Payment payment, boolean standalone) {
        this(payment, standalone, false, null);
    }

    public PaymentParameterFragment(Payment payment, boolean inBuyFlow, BuyRequestData buyItem) {
        this(payment, false, inBuyFlow, buyItem);
    }

    /**
     * A null payment throws NullPointerException at once. The values go into the arguments bundle
     * rather than fields, so they survive recreation and onCreate reads them back.
     */
    public PaymentParameterFragment(Payment payment, boolean standalone, boolean inBuyFlow, BuyRequestData buyItem) {
        super(standalone);
        if (payment == null) {
            throw new NullPointerException("payment == null");
        }
        initArguments().putParcelable(argPayment, payment);
        initArguments().putBoolean(argInBuy, inBuyFlow);
        initArguments().putParcelable(argRequest, buyItem);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The headline is refreshed each time the fragment is shown or hidden.
        this.updateHeadline();
    }

    /**
     * Undoes the progress state started by submitPayment, submitRedirect or the menu actions, and
     * re-enables the action button. Both request callbacks call this from onReset.
     */
    @Override
    protected void onRequestCancelled() {
        updateProgressBar(false, "");
        ProgressHelper.hide(super.getActivity());
        getNavigationController().setActionEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives while the fragment is not resumed is stored by deferActivityResult
        // and replayed by replayDeferredActivityResults in onResume. Only a cancelled scan with no
        // data is tracked at once.
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
            // 31: credit card scan
            if (requestCode == 31) {
                if (resultCode == Activity.RESULT_CANCELED && data == null) {
                    TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_payment_parameter_button_scan_cancel));
                }
            }
        } else {
            // When resumed, a scan result is tracked as success whatever its result code. Code 33
            // is consumed without action, and other codes go to the superclass.
            if (requestCode == 31) {
                TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_payment_parameter_button_scan_success));
            } else if (requestCode == 33) {
                // ignored
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registered before super.onAttach and removed in onDetach after super.onDetach, so the
        // listener spans the whole attachment.
        TickeosLibraryInternal.addResourceListener(this);
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Only the scan button is handled, and only by a tracking event.
        if (v.getId() == R.id.tickeos_scan_credit_card) {
            TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_payment_parameter_button_scan));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payment = getArguments().getParcelable(argPayment);
        inBuyFlow = getArguments().getBoolean(argInBuy);
        buyItem = getArguments().getParcelable(argRequest);

        if (savedInstanceState != null) {
            // Restores the values that onSaveInstanceState wrote; onCreateView applies them.
            savedFields = (HashMap<String, String>) savedInstanceState.getSerializable(savedValuesKey);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.paymentparameter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_paymentparameter, container, false);
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);
        // updateHeadline reads rootView, so it runs only after the inflate above.
        updateHeadline();

        ArrayList<FieldBlock> layout = new ArrayList<>();

        ViewGroup inflationArea = rootView.findViewById(R.id.tickeos_payment_parameter_inflation_area);

        // One FieldBlock per layout block, in the payment's order, each added both to the
        // handler's list and to the inflation area.
        for (final LayoutBlock block : payment.getLayoutBlocks()) {
            FieldBlock fieldBlock = new FieldBlock(getActivity(), block, this, false);

            // For a stored payment, fields whose product field is write-only are hidden. They
            // still stay in the block and in the handler's list.
            if (payment.isStored()) {
                for (final FormField field : fieldBlock.getFields()) {
                    if (field.getProductField().isWriteOnly()) {
                        field.setVisibility(View.GONE);
                    }
                }
            }
            layout.add(fieldBlock);
            inflationArea.addView(fieldBlock);
        }

        fieldHandler = new DefaultFieldHandler(getActivity(), layout, null, null);
        fieldHandler.setDefaultField(paymentMethodField);

        LibraryRegistry.isAvailable("io.card.payment.CardIOActivity");

        if (savedFields != null) {
            // The saved flat map is wrapped under payment_method to match the shape that
            // collectFieldValues reads. It is then cleared so it is applied only once.
            JsonObject json = new JsonObject();
            JsonElement element = GsonProvider.getGson().toJsonTree(savedFields);
            json.add("payment_method", element.getAsJsonObject());
            fieldHandler.fillFields(json);
            savedFields = null;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Values are captured before rootView is cleared, so they can refill the fields when the
        // view is created again. Every view destruction also delivers a cancelled result with the
        // none action.
        savedFields = collectFieldValues(true);
        deliverPaymentResult(Activity.RESULT_CANCELED, "de.tickeos.mobile.android.payment.none", null);

        rootView = null;

        UiHelper.hideKeyboard(getActivity());

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryInternal.removeResourceListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_set_default) {
            // Progress started here is ended in onRequestCancelled when the request resets.
            ProgressHelper.show(super.getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_setdefault));
            setDefaultPayment(payment);
            return true;
        } else if (itemId == R.id.action_delete) {
            // Same progress handling as set default; the progress ends in onRequestCancelled.
            ProgressHelper.show(super.getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_remove));
            removePayment(payment);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_set_default);
        // Set default shows only when the backend allows default payments and the payment is
        // settable, stored and not already the customer default; otherwise it is hidden. A menu
        // without the item is left alone.
        if (item != null) {
            if (BackendRegistry.getActiveBackend().isDefaultPaymentEnabled() && payment.isDefaultSettable() &&
                    payment.isStored() && !payment.isCustomerDefault()) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        item = menu.findItem(R.id.action_delete);
        if (item != null) {
            // Delete shows only for a stored, deletable payment.
            if (payment.isStored() && payment.isDeletable()) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only a request code 32 result whose first permission is the camera. Every result
        // is still passed to the superclass.
        if (requestCode == 32 && permissions.length > 0
                && Manifest.permission.CAMERA.equals(permissions[0])) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                getActivity();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results deferred while paused are replayed first, before the page view is tracked.
        replayDeferredActivityResults();

        TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_payment_parameter));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Raw values are saved here, while submitPayment collects them with keepRawValues false.
        outState.putSerializable(savedValuesKey, collectFieldValues(true));
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(getActivity().getString(R.string.headline_payment_parameter));
        // A new payment gets a save or buy button; a stored payment gets no action button at all.
        if (!payment.isStored()) {
            getNavigationController().removeActionButton();
            getNavigationController().setActionEnabled(true);
            String title = getString(R.string.button_save);
            if (inBuyFlow) {
                // In the buy flow the button shows a price: the cart payment's fee total when it
                // has one, otherwise the cart's gross price, both in the cart currency. This local
                // payment comes from the cart context and shadows the fragment's payment field.
                CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
                Payment payment = getCartContextProvider().getCartContext().getPayment();
                String grossOrigin = PriceFormatter.format(cartPriceResponse.getCartPrice().getGrossPrice(), cartPriceResponse.getCartPrice().getCurrency());
                String gross = payment.hasFee() && payment.getFee().hasTotalPrice() ? PriceFormatter.format(payment.getFee().getTotalPrice(), cartPriceResponse.getCartPrice().getCurrency()) : grossOrigin;
                title = String.format(getString(R.string.button_buy), gross);
            }
            getNavigationController().setActionButton(title, new SaveClickListener(this));
        } else {
            getNavigationController().removeActionButton();
        }
    }

    private void updateHeadline() {
        // Dereferences rootView, so it needs a created view. Each headline view is optional and
        // skipped when absent, and the hint is always hidden.
        PaymentLogoView paymentLogo = rootView.findViewById(R.id.tickeos_payment_headline_logo);
        TextView headlineName = rootView.findViewById(R.id.tickeos_payment_headline_name);
        TextView headlineHint = rootView.findViewById(R.id.tickeos_payment_headline_hint);

        if (payment != null) {
            if (paymentLogo != null) {
                paymentLogo.showLogo(loadLogo(payment));
                paymentLogo.hideChecked();
            }
            if (headlineName != null) {
                headlineName.setText(payment.getName());
            }
            if (headlineHint != null) {
                headlineHint.setVisibility(View.GONE);
            }
        }
    }

    private HashMap<String, String> collectFieldValues(boolean keepRawValues) {
        // The handler writes the fields into the JSON object under payment_method, with
        // keepRawValues passed through. Without a handler, or without that key, the result is a
        // new empty map.
        JsonObject json = new JsonObject();
        if (fieldHandler != null) {
            fieldHandler.applyJson(json, keepRawValues, false);
        }
        HashMap<String, String> map;
        if (json.has("payment_method")) {
            // The TypeToken subclass supplies the generic HashMap<String, String> type, so Gson
            // builds a map of strings.
            Type type = new PaymentMethodMapType(this).getType();
            map = GsonProvider.getGson().fromJson(json.get("payment_method"), type);
        } else {
            map = new HashMap<>();
        }
        return map;
    }

    static void submitRedirect(PaymentParameterFragment that, URL redirectUrl) {
        ProgressHelper.show(that.getActivity());
        that.updateProgressBar(true, that.getString(R.string.dialog_progress_wait_payment_add));
        // The redirect's query string becomes the request body; a URL without a query gives a null
        // body.
        String body = redirectUrl.getQuery();
        PaymentBody paymentBody = new PaymentBody(that.payment.getId(), body);
        PaymentProcessRequest request = new PaymentProcessRequest(that.getContext(), paymentBody);
        // The fragment is both the callback's target and its RequestCallback.
        PaymentSaveCallback callback = new PaymentSaveCallback(that, that);
        that.runRequest(callback, request);
    }

    /**
     * Disables the action button while a request runs; onRequestCancelled enables it again.
     * HTML-form payments post the values to the form URL, and all others send a PaymentOrder.
     */
    static void submitPayment(PaymentParameterFragment that) {
        // fieldHandler exists only once onCreateView has run; before that, the call only logs.
        if (that.fieldHandler == null) {
            LogCat.e("PaymentParameterFragment", "addPayment: fieldHandler is null");
            return;
        }

        // Submission goes on only when validate(true) returns false; a true result sends nothing.
        if (!that.fieldHandler.validate(true)) {
            that.getNavigationController().setActionEnabled(false);
            Map<String, String> map = that.collectFieldValues(false);

            if (that.payment.hasForm()) {
                String responseType = that.payment.getForm().getContentType();
                ProgressHelper.show(that.getActivity());
                that.updateProgressBar(true, that.getString(R.string.dialog_progress_wait_payment_add));
                URL url = null;
                try {
                    url = new URL(that.payment.getForm().getUrl());
                } catch (MalformedURLException e) {
                    LogCat.e("PaymentParameterFragment", "executeHtmlFormRequest: " + e.getMessage());
                }
                String body;
                // Only url-encoded forms get a body: each entry with a non-null key and value
                // becomes key=value, both UTF-8 encoded, joined by &. The delimiter is set after
                // the first pair, so no leading & appears. Example: pan "4111 1111" and cvc "123"
                // give pan=4111+1111&cvc=123, in HashMap iteration order.
                if ("application/x-www-form-urlencoded".equals(responseType)) {
                    StringBuilder sb = new StringBuilder();
                    String delim = "";

                    for (Map.Entry<String, String> item : map.entrySet()) {
                        if (item.getKey() != null && item.getValue() != null) {
                            try {
                                sb.append(delim);
                                sb.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                                sb.append("=");
                                String value = item.getValue();

                                sb.append(URLEncoder.encode(item.getValue(), "UTF-8"));
                                delim = "&";
                            } catch (UnsupportedEncodingException e) {
                                LogCat.stackTrace("UriHelper", e);
                            }
                        } else {
                            // Entries with a null key or value are skipped with a warning.
                            LogCat.w("UriHelper", "convertMapToUrlEncodedParams found invalid entry key=" + item.getKey() + " value=" + item.getValue());
                        }
                    }
                    body = sb.toString();
                } else {
                    // Any other content type is posted with an empty body.
                    LogCat.w("PaymentParameterFragment", "executeHtmlFormRequest: Unknown encoding " + responseType);
                    body = "";
                }
                // responseType is passed along with the body, and HtmlFormCallback executes the
                // request directly. Its redirect handling leads on to submitRedirect.
                FollowRedirectPostRequest<?> request = new FollowRedirectPostRequest<>(that.getContext(), url, body, responseType, false);
                HtmlFormCallback callback = new HtmlFormCallback(that, null, null);
                callback.execute(request);
            } else {
                // Without a form, the values go into a PaymentOrder for this payment id, sent by
                // submitPaymentBody.
                PaymentOrder paymentOrderNew = new PaymentOrder(that.payment.getId(), map, null);
                ProgressHelper.show(that.getActivity());
                that.updateProgressBar(true, that.getString(R.string.dialog_progress_wait_payment_add));
                that.submitPaymentBody(paymentOrderNew);
            }
        }
    }

    /**
     * A null response returns false. A response with errors also returns false, and its errors are
     * shown on the fields. Otherwise the superclass decides, and on success an added result
     * carrying the response is delivered before the screen is popped.
     */
    @Override
    public boolean handlePaymentResponse(PaymentOrder paymentOrder, PaymentResponse response) {
        if (response != null) {
            if (response.hasErrors()) {
                fieldHandler.handleErrors(response.getErrors());
                return false;
            }

            boolean success = super.handlePaymentResponse(paymentOrder, response);
            if (success) {
                deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.added", response);
                getEosFragmentManager().popBackStack();
            }
            return success;
        }
        return false;
    }

    @Override
    public void showRemovedMessage(PaymentDetail response) {
        // Removal and set default both report their response with an OK result and then close the
        // screen.
        super.showRemovedMessage(response);
        deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.removed", response);
        getEosFragmentManager().popBackStack();
    }

    @Override
    public void showDefaultMessage(PaymentStatus paymentStatus) {
        super.showDefaultMessage(paymentStatus);
        deliverPaymentResult(Activity.RESULT_OK, "de.tickeos.mobile.android.payment.setdefault", paymentStatus);
        getEosFragmentManager().popBackStack();
    }

    final void deliverPaymentResult(int aResultCode, String action, PaymentMethodsProvider paymentResponse) {
        // The response is attached under payment.list only when non-null; deliverResult then
        // passes the intent with the result code.
        Intent intent = new Intent();
        intent.setAction(action);
        if (paymentResponse != null) {
            intent.putExtra("payment.list", paymentResponse);
        }
        deliverResult(aResultCode, intent);
    }
}
