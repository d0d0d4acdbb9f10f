/*
 * Base fragment for adding, removing and setting the default of stored payment methods.
 * submitPaymentBody, removePayment and setDefaultPayment each cancel the tracked currentRequest
 * and start a CancellableRequest subclass, whose success hook calls back into
 * handlePaymentResponse, showRemovedMessage or showDefaultMessage. When a payment response needs a
 * browser step, openRedirect puts the PaymentOrder in a bundle and registers it under request code
 * 30, either for an external custom tab or for an embedded BrowserInteractionFragment.
 * onActivityResult then reads the order back and submits it again. Payment logos are cached by
 * URL, and the whole cache is dropped after a download that touched one of its keys.
 */
package de.rendavia.mticket.buyticket.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.galtador.ui.R;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.ResourceListener;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.cache.DrawableCache;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.customtabs.CustomTabsHelper;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.magnes.MagnesHelper;
import de.rendavia.mticket.model.WebRedirectInfo;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentDetail;
import de.rendavia.mticket.model.payment.PaymentOrder;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.model.payment.PaymentStatus;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.payment.PaymentCreateRequest;
import de.rendavia.mticket.request.payment.PaymentInfoRequest;
import de.rendavia.mticket.request.payment.PaymentStatusRequest;

import java.io.File;
import java.util.Map;

public abstract class BasePaymentFragment extends BaseCartFragment
        implements ResourceListener {

    /**
     * Argument key for the standalone flag, so the value set by the constructor is read back in
     * onCreate, also when the fragment is recreated from its arguments.
     */
    private static final String STANDALONE_KEY = BasePaymentFragment.class.getName() + ".STANDALONE";

    /**
     * Key of the PaymentOrder inside the extras bundle that openRedirect hands out and
     * onActivityResult reads back.
     */
    private static final String PAYMENT_BODY_KEY = BasePaymentFragment.class.getName() + ".PAYMENT_ADD_BODY";

    /**
     * When false, adding the only stored payment method jumps straight to the summary; see
     * handlePaymentResponse.
     */
    private boolean standalone;

    // in some case where we don't need the results we can cancel the request!
    private RequestTask<?> currentRequest;

    /**
     * Logos loaded by loadLogo, keyed by logo URL; only non-null drawables are ever put here.
     */
    private final Map<String, Drawable> logoCache = new ArrayMap<>();

    /**
     * Set when a downloaded resource matches a cached URL, so onResourceDownloadFinished clears
     * the cache once instead of on every matching download.
     */
    private boolean logoCacheDirty = false;

    /**
     * Leaves STANDALONE_KEY unset, so onCreate gets the Bundle default false.
     */
    public BasePaymentFragment() {
    }

    protected BasePaymentFragment(boolean standalone) {
        initArguments().putBoolean(STANDALONE_KEY, standalone);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        standalone = getArguments().getBoolean(STANDALONE_KEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 30 is the request code that openRedirect registers for both redirect routes; every
        // other code goes to the superclass.
        if (requestCode == 30) {
            if (resultCode == Activity.RESULT_OK) {
                mActivity.removeDoneUri(data);
                // extras come back either from the browser redirect or from the browser fragment
                Bundle extras = (Bundle) data.getParcelableExtra(TickeosActivity.EXTRA_BROWSER_EXTRAS);
                // Falls back to EXTRA_EXTRAS, the argument key openRedirect uses for the embedded
                // BrowserInteractionFragment.
                if (extras == null) {
                    extras = (Bundle) data.getParcelableExtra(BaseFragment.EXTRA_EXTRAS);
                }
                if (extras != null) {
                    PaymentOrder body = (PaymentOrder) extras.getParcelable(PAYMENT_BODY_KEY);
                    if (body != null) {
                        // Submits the same order again now that the browser step is done; the new
                        // response goes through handlePaymentResponse again.
                        submitPaymentBody(body);
                        return;
                    }
                    LogCat.e("BasePaymentFragment", "onActivityResult body == null");
                    return;
                }
                LogCat.e("BasePaymentFragment", "onActivityResult extras == null");
                return;
            }
            // Result codes other than OK or CANCELED fall through and are ignored.
            if (resultCode == Activity.RESULT_CANCELED) {
                LogCat.e("BasePaymentFragment", "onActivityResult: Activity.ResultCanceled");
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResourceDownloaded(Resource resource, File asset) {
        // The resource identifier must equal a cached logo URL to match. The clear is deferred to
        // the next onResourceDownloadFinished.
        if (logoCache.containsKey(resource.getIdentifier())) {
            this.logoCacheDirty = true;
        }
    }

    @Override
    public void onResourceDownloadFinished(boolean downloading) {
        if (!this.logoCacheDirty) {
            return;
        }
        // Clears every entry, not only the changed one, so the next loadLogo call reloads all
        // logos.
        this.logoCacheDirty = false;
        this.logoCache.clear();
    }

    @Override
    public void onStop() {
        // Cancels any outstanding payment request before the fragment stops.
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        super.onStop();
    }

    protected boolean isStandalone() {
        return standalone;
    }

    /**
     * Hook run from CancellableRequest.onReset when the tracked request is reset; it does nothing
     * unless a subclass overrides it.
     */
    protected void onRequestCancelled() {
    }

    /**
     * Lets subclasses run their own CancellableRequest under the same one-request rule: the
     * tracked request is cancelled first. Returns the task passed in.
     */
    protected <T> RequestTask<T> runRequest(CancellableRequest<T> task, BaseHttpRequest<T> request) {
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        currentRequest = task.execute(request);

        return task;
    }

    /**
     * Returns true only when the response carries the result directly; it returns false for a null
     * response or one that needs a browser step. PaymentBodyCallback ignores the return value.
     */
    protected boolean handlePaymentResponse(PaymentOrder body, PaymentResponse response) {
        if (response != null) {
            if (response.hasBrowser()) {
                // if web redirection is needed, pass this information to TickeosActivity
                openRedirect(response.getBrowser(), body);

                // the result is not known until the redirect returns

                return false;
            } else {

                // check number of already added payment methods
                int methods = 0;

                // Counts stored methods only. For methods [stored A, not stored B] the count is 1,
                // which triggers the summary shortcut below when the fragment is not standalone.
                for (Payment p : response.getMethods()) {
                    if (p.isStored()) {
                        methods++;
                    }
                }

                // if this is the only payment method and we are not in
                // "standalone" mode we can directly return to the summary
                // fragment -> there is nothing to select
                if (methods == 1 && !standalone) {
                    // set the new payment which user did not select by him self

                    getCartContextProvider().getCartContext().setPayment(response.getMethod());

                    showSummaryFragment();
                }

                // Shown in both cases, also right after switching to the summary.
                showAddedDialog(response.getMethod());

                return true;
            }
        } else {
            return false;
        }
    }

    protected void showAddedDialog(Payment payment) {
        // The method name is formatted into the added message; a non-empty hint appends a space
        // and the formatted details string.
        String msg = String.format(getResources().getString(R.string.info_payment_method_added), payment.getName());

        if (payment.getHintText() != null && payment.getHintText().length() > 0) {
            msg += " ";
            msg += String.format(getResources().getString(R.string.info_payment_method_added_details), payment.getHintText());
        }

        final String title = getString(R.string.tickeos_tracking_payment_button_payment_added_success);
        // Dismissing the dialog sends a tracking button event with this title and the method type.
        InfoDialogs.createInfoDialog(mActivity).setMessage(msg).setOnDismissListener(new PaymentAddedDismissListener(this, title, payment)).show();
    }

    /*
     * Network operations
     */

    protected void submitPaymentBody(PaymentOrder body) {
        // The fragment itself is the request callback; the task keeps the body so
        // handlePaymentResponse can pass it on to a redirect.
        PaymentCreateRequest request = new PaymentCreateRequest(getActivity(), body);
        RequestTask<PaymentResponse> task = new PaymentBodyCallback(this, this, body);
        // Same pattern as removePayment and setDefaultPayment: cancel the tracked request, then
        // track the new one.
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        currentRequest = task.execute(request);
    }

    protected void openRedirect(WebRedirectInfo redirect, PaymentOrder body) {
        final Bundle b = new Bundle();
        b.putParcelable(PAYMENT_BODY_KEY, body);
        // The browser type opens a custom tab outside the app and registers the done URI with this
        // fragment, code 30 and the bundle, so the result can be routed back here.
        if ("browser".equals(redirect.getType())) {
            if (null != redirect.getTrackingId()) {
                MagnesHelper.submit(getContext(), redirect.getTrackingId());
            }
            final Uri redirectUri = body.getDoneUri();
            // Without a done URI nothing is registered, but the custom tab is still opened.
            if (null != redirectUri) {
                mActivity.putBrowserData(redirectUri, this, 30, b);
            }
            CustomTabsHelper.openCustomTab(getActivity(), Uri.parse(redirect.getUrl()));
            return;
        }


        // Other types run in an embedded BrowserInteractionFragment whose target is this fragment
        // with code 30; the bundle travels in its EXTRA_EXTRAS argument.
        final Uri uri = mActivity.generateRedirectUrl(redirect, this, 30, body);

        final String title = getString(R.string.headline_payment_list);

        final BrowserInteractionFragment browserInteractionFragment =
                new BrowserInteractionFragment(uri.toString(), redirect.getSuccessUrl(),
                        redirect.getCancelUrl(), title, true);
        browserInteractionFragment.initArguments().putParcelable(
                BaseFragment.EXTRA_EXTRAS,
                b);
        browserInteractionFragment.setTargetFragment(
                this, 30);
        mActivity.getEosFragmentManager().showFragment(
                browserInteractionFragment, null,
                0, null, true, "BrowserInteractionFragment", -1);
    }

    protected void removePayment(Payment payment) {
        PaymentInfoRequest request = new PaymentInfoRequest(getActivity(), payment);
        // The task hands its PaymentDetail result to showRemovedMessage.
        RequestTask<PaymentDetail> task = new PaymentRemoveCallback(this, this);
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        currentRequest = task.execute(request);
    }

    protected void showRemovedMessage(PaymentDetail result) {
        // A missing result or method shows no dialog.
        if (result == null || result.getMethod() == null) {
            return;
        }

        Payment payment = result.getMethod();

        InfoDialogs.createInfoDialog(mActivity)
                .setTitle(R.string.menu_remove)
                .setMessage(getString(R.string.info_payment_method_removed, payment.getName()))
                .show();
    }

    protected void setDefaultPayment(Payment payment) {
        PaymentStatusRequest request = new PaymentStatusRequest(getActivity(), payment);
        // The task hands its PaymentStatus result to showDefaultMessage.
        RequestTask<PaymentStatus> task = new PaymentDefaultCallback(this, this);
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        currentRequest = task.execute(request);
    }

    protected void showDefaultMessage(PaymentStatus result) {
        if (result == null || result.getMethod() == null) {
            return;
        }

        Payment payment = result.getMethod();

        InfoDialogs.createInfoDialog(mActivity)
                .setTitle(getText(R.string.menu_set_default))
                .setMessage(getString(R.string.info_payment_method_set_default, payment.getName()))
                .show();
    }

    /**
     * Loads the logo for given payment object.
     *
     * @param method payment method
     * @return Drawable Logo, or the placeholder logo if none could be loaded
     */
    protected Drawable loadLogo(Payment method) {

        final String logoUrl = method.getLogoUrl();
        Drawable logo = null;

        // isGraphic rejects empty and whitespace-only URLs before the cache lookup.
        if (logoUrl != null && TextUtils.isGraphic(logoUrl)) {
            if (this.logoCache.containsKey(logoUrl)) {
                return this.logoCache.get(logoUrl);

            }

            // A failed load is not cached, so it is tried again on the next call.
            logo = TickeosLibraryInternal.loadResourceDrawable(getContext(), logoUrl);
            if (logo != null) {
                this.logoCache.put(logoUrl, logo);
            }
        }

        // Second source is the shared DrawableCache, looked up by resource identifier; these
        // results are not put in logoCache.
        if (logo == null && method.getLogoResourceIdentifier() != null && TextUtils.isGraphic(method.getLogoResourceIdentifier())) {
            final String logoCustomer = method.getLogoResourceIdentifier();
            logo = DrawableCache.getInstance().getDrawable(logoCustomer);
        }

        // The placeholder is used when both sources fail.
        if (logo == null) {
            logo = getResources().getDrawable(R.drawable.payment_logo_unknown);
        }

        return logo;
    }

    /**
     * Non-static inner base for the payment tasks, so each instance is bound to one fragment and
     * works on that fragment's currentRequest.
     */
    protected abstract class CancellableRequest<T> extends RequestTask<T> {

        protected CancellableRequest(RequestCallback callback) {
            super(callback);
        }

        @Override
        protected void onReset() {
            // Only the tracked request clears the slot, so resetting a task that has been replaced
            // cannot wipe out the newer request.
            if (this == currentRequest) {
                currentRequest = null;
                onRequestCancelled();
            }
        }
    }
}
