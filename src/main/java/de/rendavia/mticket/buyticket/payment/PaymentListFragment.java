/*
 * Shows the customer's payment methods as two titled sections, stored and possible, and sends a
 * tapped method to direct adding, to a parameter-entry fragment or to the order summary. In
 * checkout mode the list is taken from the cart price response. In standalone mode it is fetched
 * in onStart through loadPayments, and PaymentsCallback returns it to onPaymentsLoaded and then
 * showPayments. The shared field categories is filled by groupPayments, saved and restored with
 * the instance state, and cleared to force a reload. refreshList redraws it on resume, on drawable
 * loads and after resource downloads. Context-menu actions go through the base class, and their
 * results return via handlePaymentResponse, showRemovedMessage and showDefaultMessage, which
 * rebuild the list.
 */
package de.rendavia.mticket.buyticket.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.ErrorDialogs;
import de.rendavia.mticket.PayPalAvailability;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.cache.DrawableCache;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentDetail;
import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.model.payment.PaymentOrder;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.model.payment.PaymentMethodsProvider;
import de.rendavia.mticket.model.payment.PaymentStatus;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.modelutils.ProductFieldHelper;
import de.rendavia.mticket.request.payment.PaymentMethodsRequest;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaymentListFragment extends BasePaymentFragment implements AdapterView.OnItemClickListener, DrawableCache.Listener {
    /**
     * Bundle key under which onSaveInstanceState stores categories and onCreateView reads them
     * back.
     */
    private static final String CATEGORIES_KEY = PaymentListFragment.class.getName() + ".CATEGORIES";

    private LayoutInflater inflater;
    private ProgressBar progressBar;
    private TextView progressText;
    private LinearLayout paymentsContainer;
    private View emptyView;
    /**
     * Payment of the row that last opened the context menu; onContextItemSelected acts on it
     * because the menu item ids 0 to 2 carry no payment.
     */
    private Payment selectedPayment;
    /**
     * Created in onCreateView and refreshed in onResume; checkAvailability returning 0 means the
     * type is usable, and any other value greys the row out and blocks its clicks.
     */
    private PayPalAvailability paymentAvailability;
    /**
     * Null means nothing is loaded yet, which makes a standalone onStart fetch the list; an empty
     * list means the load produced no groups.
     */
    private ArrayList<PaymentMethodGroup> categories = null;

    public PaymentListFragment() {
    }

    public PaymentListFragment(final boolean standalone) {
        super(standalone);
    }

    /**
     * Hides the list and the empty view and shows the big spinner with the loading text before
     * firing the request; the fragment is passed to PaymentsCallback both as owner and as
     * RequestCallback.
     */
    private void loadPayments() {
        updateProgressBar(true, "");

        final int message = R.string.progress_paymentlist_load;

        paymentsContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);

        final PaymentMethodsRequest request = new PaymentMethodsRequest(mActivity);
        runRequest(new PaymentsCallback(this, this), request);
    }

    /**
     * A null list is ignored and the current groups stay. Otherwise the list is regrouped and
     * redrawn, and the empty view is shown when no group results.
     */
    private void showPayments(final List<Payment> payments) {
        if (payments != null) {
            categories = groupPayments(payments);
            refreshList();
            if (categories == null || categories.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }

            // The new list replaces the cart context copy only when the context already holds
            // methods, so a stale copy is updated but none is created here.
            final CartContext cache = getCartContextProvider().getCartContext();
            if (cache != null) {
                if (cache.hasPaymentMethods()) {
                    cache.setPaymentMethods(payments);
                }
            }
        }
    }

    /**
     * Restores the list view and hides both progress indicators when the running request is
     * cancelled.
     */
    @Override
    protected void onRequestCancelled() {
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        paymentsContainer.setVisibility(View.VISIBLE);
    }

    public void onPaymentsLoaded(final PaymentMethodList list) {
        if (list != null) {
            showPayments(list.getMethods());
        }
    }

    /**
     * Returns false for a null response or one with errors; otherwise returns the base class
     * result.
     */
    @Override
    public boolean handlePaymentResponse(final PaymentOrder order, final PaymentResponse paymentResponse) {
        if (paymentResponse != null) {
            if (paymentResponse.hasErrors()) {
                // Only errors that are both blocking and visible contribute, each on its own line;
                // the dialog and the tracking event use the joined text.
                final StringBuilder errorMsgBuilder = new StringBuilder();
                for (final PriceError error : paymentResponse.getErrors()) {
                    if (error.isBlocking()) {
                        if (error.isVisible()) {
                            errorMsgBuilder.append(error.getMessage()).append("\n");
                        }
                    }
                }

                ErrorDialogs.createBaseBuilder(mActivity)
                        .setMessage(errorMsgBuilder.toString())
                        .show();

                TrackingManager.getTracker().trackErrorEvent("global", errorMsgBuilder.toString());

                return false;
            } else {
                boolean handled = super.handlePaymentResponse(order, paymentResponse);

                // A response that names no single method carries the method list instead, so the
                // list is rebuilt from it.
                if (paymentResponse.getMethod() == null) {
                    showPayments(paymentResponse.getMethods());
                }
                return handled;
            }
        }
        return false;
    }

    /**
     * Hides progress first so the base message is not shown under a spinner, then rebuilds the
     * list from the methods attached to the removed payment.
     */
    @Override
    public void showRemovedMessage(final PaymentDetail payment) {
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());
        super.showRemovedMessage(payment);
        if (payment != null) {
            showPayments(payment.getMethods());
        }
    }

    /**
     * Same order as showRemovedMessage: stop the progress, show the base message, then redraw from
     * the status's method list when a status is given.
     */
    @Override
    public void showDefaultMessage(final PaymentStatus paymentStatus) {
        updateProgressBar(false, "");
        ProgressHelper.hide(getActivity());

        super.showDefaultMessage(paymentStatus);
        if (paymentStatus != null) {
            showPayments(paymentStatus.getMethods());
        }
    }

    /**
     * The resource listener is registered before super.onAttach and removed after super.onDetach,
     * so onResourceDownloadFinished can fire for the whole attached span.
     */
    @Override
    public void onAttach(final Context context) {
        TickeosLibraryInternal.addResourceListener(this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryInternal.removeResourceListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        LogCat.v("PaymentListFragment", "onCreateView savedInstanceState=" + savedInstanceState);

        // Saved groups win over every other source, so after recreation the list is shown without
        // a new request.
        if (savedInstanceState != null && savedInstanceState.containsKey(CATEGORIES_KEY)) {
            LogCat.v("PaymentListFragment", "onActivityCreated restoring categories");
            categories = savedInstanceState.getParcelableArrayList(CATEGORIES_KEY);
        }

        final CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
        // Only checkout mode takes the methods from the cart price response; in standalone mode
        // categories stays null here, and onStart fetches the list.
        if (categories == null && !isStandalone() && cartPriceResponse != null) {
            categories = groupPayments(cartPriceResponse.getPaymentMethods());
        }

        inflater = layoutInflater;
        // Views and the availability checker are bound here, so refreshList and the row builders
        // must not run before onCreateView; refreshList guards this through the null check on
        // paymentsContainer.
        paymentAvailability = new PayPalAvailability(getContext());
        final View result = layoutInflater.inflate(R.layout.fragment_paymentlist, viewGroup, false);
        progressBar = result.findViewById(R.id.tickeos_progressbar_big_bar);
        progressText = result.findViewById(R.id.tickeos_progressbar_big_text);
        emptyView = result.findViewById(R.id.tickeos_paymentlist_empty);
        paymentsContainer = result.findViewById(R.id.tickeos_payments);
        // These two fields belong to the base class and are bound to this layout's horizontal
        // progress bar and its text.
        mProgressbarHorizontal = result.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = result.findViewById(R.id.progressbar_text);
        return result;
    }

    /**
     * Rows are LinearLayouts tagged with their Payment by addPaymentRows. Id 0 (add) needs an
     * addable, unstored method. Id 1 (set default) needs backend support and a settable, stored
     * method that is not already default. Id 2 (remove) needs a stored, deletable method. For
     * example, a stored, deletable default method offers only remove.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final Object tag = ((LinearLayout) v).getTag();
        if (tag instanceof Payment) {
            final Payment payment = (Payment) tag;
            selectedPayment = payment;

            if (payment.isAddable() && !payment.isStored()) {
                menu.add(0, 0, 0, R.string.context_menu_add);
            }
            if (BackendRegistry.getActiveBackend().supportsDefaultPayment() && payment.isDefaultSettable()) {
                if (payment.isStored() && !payment.isCustomerDefault()) {
                    menu.add(0, 1, 1, R.string.menu_set_default);
                }
            }
            if (payment.isStored() && payment.isDeletable()) {
                menu.add(0, 2, 2, R.string.menu_remove);
            }
        }
    }

    /**
     * Set default and remove show both progress indicators before calling the base-class action;
     * add shows progress only inside addPayment, and only when it submits without a parameter
     * screen.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final Payment payment = selectedPayment;
        switch (item.getItemId()) {
            case 0:
                addPayment(payment);
                return true;
            case 1:
                ProgressHelper.show(getActivity());
                updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_setdefault));

                setDefaultPayment(payment);
                return true;
            case 2:
                ProgressHelper.show(getActivity());
                updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_remove));

                removePayment(payment);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Stored methods are never added again. A method with any required field in its layout blocks
     * opens the parameter screen; otherwise it is submitted at once with only the redirect
     * parameters.
     */
    private void addPayment(final Payment payment) {
        if (payment.isStored()) {
            return;
        }
        boolean requiresInput = false;
        if (payment.hasLayoutBlocks()) {
            final List<LayoutBlock> blocks = payment.getLayoutBlocks();
            // The labeled break leaves both loops at the first required field, since one is enough
            // to need the input screen.
            mainLoop:
            for (LayoutBlock block : blocks) {
                List<ProductField> fields = block.getFields();
                // Blocks without fields are treated as empty instead of failing the loop.
                if (fields == null) {
                    fields = Collections.emptyList();
                }
                for (ProductField field : fields) {
                    if (ProductFieldHelper.isRequired(field)) {
                        requiresInput = true;
                        break mainLoop;
                    }
                }
            }
        }
        if (requiresInput) {
            openPaymentParameters(payment);
        } else {
            final Map<String, String> params = new HashMap<>(3);

            PaymentParamsBuilder.addRedirectParams(mActivity, payment, params);

            ProgressHelper.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_payment_add));
            submitPaymentBody(new PaymentOrder(payment.getId(), params, null));
        }
    }

    /**
     * In standalone mode, stored methods open their parameter screen, addable unstored ones are
     * added, and the rest are only logged. In checkout mode, addable unstored methods are added
     * and all others go straight to the summary.
     */
    private void selectPayment(final Payment payment) {
        if (isStandalone()) {
            if (payment.isStored()) {
                openPaymentParameters(payment);
            } else {
                if (payment.isAddable()) {
                    addPayment(payment);
                } else {
                    LogCat.e("PaymentListFragment", "selectPayment: no action for payment " + payment);
                }
            }
        } else {
            if (!payment.isStored() && payment.isAddable()) {
                addPayment(payment);
            } else {
                openSummary(payment);
            }
        }
    }

    /**
     * Setting this fragment as target with code 31 routes the parameter fragment's result to case
     * 31 of onActivityResult.
     */
    private void openPaymentParameters(final Payment payment) {
        final PaymentParameterFragment paymentParameterFragment = new PaymentParameterFragment(payment, isStandalone());
        // request code 31: result of adding a payment
        paymentParameterFragment.setTargetFragment(PaymentListFragment.this, 31);

        getEosFragmentManager().addFragment(paymentParameterFragment, null, 0, null, true, "PaymentParameterFragment", -1);
    }

    /**
     * If a SummaryFragment is already in the back stack, it receives the payment and the stack is
     * popped back to it; otherwise the payment is stored in the cart context for a new
     * SummaryFragment to pick up.
     */
    private void openSummary(final Payment payment) {
        final Fragment cartFragment = getEosFragmentManager().findFragment("SummaryFragment");
        if (cartFragment != null) {
            ((SummaryFragment) cartFragment).setPayment(payment);
            getEosFragmentManager().popBackStackTo("SummaryFragment", 0);
        } else {
            final CartContext cache = getCartContextProvider().getCartContext();
            cache.setPayment(payment);
            getEosFragmentManager().addFragment(new SummaryFragment(), null, 0, null, true, "SummaryFragment", -1);
        }
    }

    /**
     * Only request 31 with RESULT_OK and one of the added, removed or set-default actions is
     * handled; any other result for code 31 is dropped.
     */
    @Override
    public void onActivityResult(final int request, final int result, final Intent data) {
        switch (request) {
            case 31:
                if (result == Activity.RESULT_OK) {
                    final String action = data.getAction();
                    if (action != null && (action.equals("de.tickeos.mobile.android.payment.added") || action.equals("de.tickeos.mobile.android.payment.removed") || action.equals("de.tickeos.mobile.android.payment.setdefault"))) {
                        final PaymentMethodsProvider paymentResult = (PaymentMethodsProvider) data.getParcelableExtra("payment.list");
                        if (paymentResult != null && paymentResult.getMethods() != null) {
                            showPayments(paymentResult.getMethods());

                            // In checkout mode, a newly added method skips the list when exactly
                            // one stored method exists. For example, stored A with unstored B and
                            // C gives a count of 1 and opens the summary with A, while two stored
                            // methods keep the list open.
                            if (action.equals("de.tickeos.mobile.android.payment.added")) {
                                // check if there is only one stored payment. if so,
                                // select this one and proceed
                                int storedPayment = 0;
                                Payment singleStoredPayment = null;
                                for (final Payment payment : paymentResult.getMethods()) {
                                    if (payment.isStored()) {
                                        storedPayment++;
                                        singleStoredPayment = payment;
                                    }
                                }
                                if (storedPayment == 1) {
                                    if (!isStandalone()) {
                                        openSummary(singleStoredPayment);
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Without a method list in the result, the cached groups are cleared
                            // and reloaded at once only when the fragment is resumed.
                            categories = null;
                            if (isResumed()) {
                                loadPayments();
                            }
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(request, result, data);
        }
    }

    /**
     * Item clicks from an AdapterView are tracked and acted on only for types whose availability
     * check returns 0.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Object selected = parent.getItemAtPosition(position);
        if (selected instanceof Payment) {
            final Payment payment = (Payment) selected;
            int availability = paymentAvailability.checkAvailability(payment.getType());
            if (availability == 0) {
                TrackingManager.getTracker().trackListItemEvent(
                        getString(R.string.tickeos_tracking_payment_list_listitem_payment), payment.getId());
            } else {
                return;
            }
            selectPayment(payment);
        } else {
            LogCat.e("PaymentListFragment", "selectPayment: non-payment item clicked: item=" + String.valueOf(selected));
        }
    }

    /**
     * The drawable listener is added here and removed in onStop; a standalone fragment with no
     * groups fetches them, and all other cases show the list directly.
     */
    @Override
    public void onStart() {
        super.onStart();
        DrawableCache.getInstance().addListener(this);

        if (isStandalone() && categories == null) {
            loadPayments();
        } else {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            paymentsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        DrawableCache.getInstance().removeListener(this);
        super.onStop();
    }

    /**
     * Redraws on every resume so changes made while away show up, then refreshes availability and
     * records the page view.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        paymentAvailability.refresh();
        TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(
        	R.string.tickeos_tracking_view_payment_list));
    }

    /**
     * Does nothing before onCreateView has bound the container. Otherwise it rebuilds everything,
     * one layout block per group, and hides the container when there are no groups.
     */
    public void refreshList() {
        if (paymentsContainer != null) {
            paymentsContainer.removeAllViews();

            if (categories != null && categories.size() > 0) {
                emptyView.setVisibility(View.GONE);

                for (final PaymentMethodGroup category : categories) {
                    addPaymentRows(inflater, paymentsContainer, category);
                }
            } else {
                paymentsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The block layout is looked up by the backend's layout prefix, with a fallback to
     * tickeos_layoutblock_default when getIdentifier returns 0. An existing child with that id is
     * reused, and otherwise a fresh block is inflated and appended.
     */
    private void addPaymentRows(final LayoutInflater inflater, final ViewGroup parent, final PaymentMethodGroup group) {
        final String title = group.getLabel();
        final String layoutPrefix = BackendRegistry.getActiveBackend().getLayoutPrefix();
        final Resources resources = getResources();
        int layoutResId = resources.getIdentifier(layoutPrefix, "layout", LocaleHelper.getResourcePackage(resources));
        if (layoutResId == 0) {
            final Resources fallbackResources = getResources();
            layoutResId = fallbackResources.getIdentifier("tickeos_layoutblock_default", "layout", LocaleHelper.getResourcePackage(fallbackResources));
        }
        ViewGroup layoutBlock = parent.findViewById(layoutResId);
        if (layoutBlock == null) {
            layoutBlock = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutResId, null, false);
            parent.addView(layoutBlock);
        }
        final ViewGroup inflationArea = layoutBlock.findViewById(R.id.tickeos_layoutblock_inflation_area);
        final ViewGroup headline = layoutBlock.findViewById(R.id.tickeos_layoutblock_headLine);

        if (title != null) {
            // The headline layout name is the prefix plus "_headline", so prefix "x" looks up
            // "x_headline", with a fallback to the default headline layout; a newly inflated
            // headline goes in as the first child.
            final String layoutPrefixHeadLine = BackendRegistry.getActiveBackend().getLayoutPrefix();
            final Resources resourcesHeadLine = getResources();
            final String resourceHeadLineName = layoutPrefixHeadLine + "_headline";
            int layoutHeadLineResId = resourcesHeadLine.getIdentifier(resourceHeadLineName, "layout", LocaleHelper.getResourcePackage(resourcesHeadLine));
            if (layoutHeadLineResId == 0) {
                final Resources fallbackResourcesHeadLine = getResources();
                layoutHeadLineResId = fallbackResourcesHeadLine.getIdentifier("tickeos_layoutblock_default_headline", "layout", LocaleHelper.getResourcePackage(fallbackResourcesHeadLine));
            }

            AppCompatTextView headlineText = headline.findViewById(layoutHeadLineResId);
            if (headlineText == null) {
                headlineText = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(layoutHeadLineResId, null, false);
                headline.addView(headlineText, 0);
            }
            headlineText.setText(title);
        }
        addPaymentRows(inflater, inflationArea, group.getMethods());
    }

    /**
     * Each row is tagged with its Payment for the context menu and registered for it. The title,
     * hints, fee hint and default badge are filled in from the payment, and hints and the badge
     * are shown only when present.
     */
    private void addPaymentRows(final LayoutInflater inflater, final ViewGroup container, final List<Payment> paymentRows) {
        int rowIndex = 0;
        Iterator<Payment> iter = paymentRows.iterator();
        while (iter.hasNext()) {
            final Payment item = iter.next();
            final ViewGroup row = (ViewGroup) inflater.inflate(R.layout.fragment_paymentlist_row, container, false);
            row.setTag(item);
            container.addView(row);
            registerForContextMenu(row);

            final PaymentLogoView logo = row.findViewById(R.id.tickeos_payment_logo);
            final TextView title = row.findViewById(R.id.tickeos_payment_name);
            final TextView hint = row.findViewById(R.id.tickeos_payment_hint);
            final TextView feeHint = row.findViewById(R.id.tickeos_payment_fee_hint);
            final TextView isDefault = row.findViewById(R.id.tickeos_payment_isdefault);
            final TextView availabilityTextView = row.findViewById(R.id.tickeos_payment_feature_desc);

            // A null logo from loadLogo falls back to the unknown-payment placeholder.
            Drawable drawable = loadLogo(item);
            if (drawable != null) {
                logo.showLogo(drawable);
            } else {
                logo.showLogoResource(R.drawable.payment_logo_unknown);
            }
            logo.hideChecked();

            title.setText(item.getName());

            if (item.hasHintText()) {
                hint.setText(item.getHintText());
                hint.setVisibility(View.VISIBLE);
            } else {
                hint.setVisibility(View.GONE);
            }

            if (item.hasFee() && item.getFee().hasHintText()) {
                feeHint.setText(item.getFee().getHintText());
                feeHint.setVisibility(View.VISIBLE);
            } else {
                feeHint.setVisibility(View.GONE);
            }

            if (item.isCustomerDefault()) {
                isDefault.setVisibility(View.VISIBLE);
            } else {
                isDefault.setVisibility(View.GONE);
            }

            int availability = paymentAvailability.checkAvailability(item.getType());
            // The availability text view shows only for unusable types, so the text set in the
            // else branch stays hidden for a usable but unselectable method.
            availabilityTextView.setVisibility(availability != 0 ? View.VISIBLE : View.GONE);

            // Normal text colour and an untinted logo need both a usable type and a selectable
            // method; otherwise the title and the logo take the description colour.
            if (availability == 0 && item.isSelectable()) {
                title.setTextColor(UiHelper.getColor(
                        getContext(),
                        R.color.tickeos_text_color_payment));
                logo.clearTint();
            } else {
                title.setTextColor(UiHelper.getColor(
                        getContext(),
                        R.color.tickeos_text_color_description));
                logo.applyTint(
                        UiHelper.getColor(
                                getContext(),
                                R.color.tickeos_text_color_description),
                        70);
                availabilityTextView.setText(paymentAvailability.getUnavailableText());
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPaymentClicked(item, v);
                }
            });

            // Only the last row loses its divider; with three payments rowIndex reaches 3 on the
            // third row.
            ++rowIndex;
            if (rowIndex == paymentRows.size()) {
                row.findViewById(R.id.tickeos_divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unusable types are ignored, and usable but unselectable methods are not acted on; only
     * selectable ones are tracked and selected.
     */
    private void onPaymentClicked(Payment item, View v) {
        int availability = paymentAvailability.checkAvailability(item.getType());
        if (availability != 0) {
            return;
        }
        if (item.isSelectable()) {
            TrackingManager.getTracker().trackListItemEvent(
                    getString(R.string.tickeos_tracking_payment_list_listitem_payment), item.getId());
            selectPayment(item);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Categories may be null here, in which case onCreateView sees the key but restores null
        // and falls back to the cart or a fetch.
        outBundle.putParcelableArrayList(CATEGORIES_KEY, categories);
    }

    /**
     * Null entries are skipped. In standalone mode, methods that are neither addable nor stored
     * are dropped. Groups appear in order of first use, so [unstored X, stored Y, unstored Z]
     * gives possible [X, Z] and then stored [Y].
     */
    private ArrayList<PaymentMethodGroup> groupPayments(final List<Payment> payments) {
        ArrayList<PaymentMethodGroup> uiCategories = new ArrayList<>();
        if (payments != null && payments.size() > 0) {
            final Context context = mActivity;
            final boolean showAll = !isStandalone();
            for (Payment item : payments) {
                String title;
                if (item != null) {
                    if (!showAll && !item.isAddable() && !item.isStored()) {
                        continue;
                    }

                    if (item.isStored()) {
                        title = context.getString(R.string.stored_payments);
                    } else {
                        title = context.getString(R.string.possible_payments);
                    }

                    PaymentMethodGroup uiCategory = null;
                    for (final PaymentMethodGroup category : uiCategories) {
                        if (category.getLabel().equals(title)) {
                            uiCategory = category;
                            break;
                        }
                    }
                    if (uiCategory == null) {
                        uiCategory = new PaymentMethodGroup(title);
                        uiCategories.add(uiCategory);
                    }

                    uiCategory.addMethod(item);
                }
            }
        } else {
            // A null or empty input shows an error dialog, records the error and yields an empty
            // list, so showPayments shows the empty view.
            ErrorDialogs.createBaseBuilder(mActivity).setMessage(R.string.error_no_payment_methods).show();
            TrackingManager.getTracker().trackErrorEvent("global", getString(R.string.error_no_payment_methods));

            return new ArrayList<>();
        }

        return uiCategories;
    }

    /**
     * Redraws once the library's resource download ends, since layouts and texts used by the rows
     * may have changed.
     */
    @Override
    public void onResourceDownloadFinished(final boolean wasEmpty) {
        super.onResourceDownloadFinished(wasEmpty);
        refreshList();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    /**
     * Any loaded drawable triggers a full redraw, so logos that were not cached at first draw
     * replace their placeholders.
     */
    @Override
    public void onDrawableLoaded(String id, Drawable drawable) {
        refreshList();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(getActivity().getString(R.string.headline_payment_list));
        getNavigationController().refresh();
    }
}
