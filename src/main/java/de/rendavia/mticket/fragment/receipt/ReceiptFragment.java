/*
 * Lets the user get a receipt for one stored ticket purchase, either sent to an email address or
 * downloaded as a PDF through the system DownloadManager. onCreate loads the ticket metadata for
 * the purchase id in the arguments. onClick builds an OrderDelivery and runs a ReceiptRequest
 * through ReceiptRequestCallback, which passes the result to showReceipt. showReceipt shows any
 * server message and, when a URL comes back, prepares downloadRequest and starts an
 * HtaccessLookupTask. enqueueDownload then adds the headers and queues that same downloadRequest,
 * so it relies on showReceipt having run first.
 */
package de.rendavia.mticket.fragment.receipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.HtaccessLookupListener;
import de.rendavia.mticket.HtaccessLookupTask;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.manifest.HtaccessEntry;
import de.rendavia.mticket.model.receipt.OrderDelivery;
import de.rendavia.mticket.model.receipt.PurchaseReference;
import de.rendavia.mticket.model.receipt.Receipt;
import de.rendavia.mticket.model.receipt.ReceiptContainer;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.request.receipt.ReceiptRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class ReceiptFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, HtaccessLookupListener {

    /**
     * Bundle key for the purchase id; prefixing the class name keeps it apart from other keys in
     * the same arguments.
     */
    public static final String PURCHASE_ID = ReceiptFragment.class.getName() + ".PURCHASE_ID";

    /**
     * Parsed form of the receipt URL, built in showReceipt and handed to the HtaccessLookupTask.
     */
    private URL receiptUrl = null;

    private RadioGroup radioGroup;
    private View emailGroup;
    private TextView emailField;

    /**
     * Loaded in onCreate; onClick takes the purchase id and customer code from it, and
     * enqueueDownload builds the file title from it.
     */
    private BaseTicketMeta ticketMeta;

    /**
     * Created in showReceipt and completed and queued in enqueueDownload, so it carries state
     * between those two calls.
     */
    private DownloadManager.Request downloadRequest;
    /**
     * Kept so that a later showReceipt can cancel a lookup that is still running before it starts
     * a new one.
     */
    private AsyncTask<?, ?, ?> loadTask;

    public ReceiptFragment() {
    }

    /**
     * Puts the purchase id into the arguments rather than a field, because arguments are restored
     * when Android recreates the fragment through the no-argument constructor.
     */
    public ReceiptFragment(final String purchaseId) {
        super();
        final Bundle arguments = new Bundle();
        arguments.putString(PURCHASE_ID, purchaseId);
        setArguments(arguments);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String purchaseId = args.getString(PURCHASE_ID);
        // Looks up the ticket metadata by the purchase id passed in the arguments.
        ticketMeta = new TicketDao(DatabaseProvider.getInstance(getActivity())).findByPurchaseId(purchaseId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tickeos_fragment_receipt, container, false);
        radioGroup = rootView.findViewById(R.id.grp_radio);
        radioGroup.setOnCheckedChangeListener(this);
        emailGroup = rootView.findViewById(R.id.grp_email);
        emailField = rootView.findViewById(R.id.tv_email);

        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);

        // The email field is prefilled only for the AUTHORIZATION auth type; if no username is
        // stored, NoUsernameException leaves the field empty.
        if (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.AUTHORIZATION) {
            try {
                emailField.setText(MobileShopSession.getUsername(mActivity));
            } catch (NoUsernameException e) {
                // ignore
            }
        }

        rootView.findViewById(R.id.btn_continue).setOnClickListener(this);
        // The change listener only fires on later changes, so it is called once by hand to match
        // the email group's visibility to the initially checked button.
        onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
        // The navigation is reset before the title is set, so the title is not left over from the
        // previous screen.
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.tickeos_request_receipt_title);
        return rootView;
    }

    /**
     * Only the first receipt in the container is used. An empty list shows an error dialog, logs a
     * tracking error and leaves the screen open.
     */
    protected void showReceipt(ReceiptContainer response) {
        final List<Receipt> receipts = response.getReceipt();
        if (receipts.isEmpty()) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.error)
                    .setMessage(R.string.error_unknown_error_occured)
                    .setNegativeButton(R.string.dialog_set, null).show();
            TrackingManager.getTracker().trackErrorEvent("global",
                    getString(R.string.error_unknown_error_occured));
            return;
        }
        final Receipt receipt = receipts.get(0);
        final String message = receipt.getMessage();
        final String url = receipt.getUrl();

        // The message and the URL are handled independently, so a response can both show a dialog
        // and start a download.
        if (message != null) {
            new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.dialog_set, null)
                    .show();
        }

        if (url != null) {
            // The DownloadManager request takes the raw string; the separate URL object is what
            // the lookup task needs.
            downloadRequest = new DownloadManager.Request(Uri.parse(url));
            // convert url string to url object
            try {
                // If the string is not a valid URL, the error is only logged and receiptUrl keeps
                // its earlier value.
                receiptUrl = new URL(url);
            } catch (MalformedURLException e) {
                LogCat.stackTrace(ReceiptFragment.class.getSimpleName(), e);
            }

            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // getContext is null once the fragment is detached, and then no lookup task is
            // started.
            if (getContext() != null) {
                loadTask = new HtaccessLookupTask(this, getContext().getApplicationContext(), receiptUrl).execute();
            }

        } else {
            // With no URL there is nothing to download, so the top back stack entry is popped.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is cast to Activity because the tracker takes an Activity.
        TrackingManager.getTracker().trackPageEvent((Activity) getContext(),
                getString(R.string.tickeos_tracking_view_receipt));
    }

    /**
     * Only the first entry is used, as HTTP Basic credentials; with an empty list the request gets
     * no Authorization header. Example: username "a" and password "b" give "a:b", which is sent as
     * "Basic YTpi".
     */
    public void enqueueDownload(List<HtaccessEntry> htaccessEntries) {
        if (!htaccessEntries.isEmpty()) {
            final HtaccessEntry entry = htaccessEntries.get(0);
            final String userPassTmp = entry.getUsername() + ":" + entry.getPassword();
            // NO_WRAP keeps the Base64 output on one line, because a line break would split the
            // header value.
            final String userPassword = Base64.encodeToString(userPassTmp.getBytes(), Base64.NO_WRAP);

            downloadRequest.addRequestHeader("Authorization", "Basic " + userPassword);
        }
        // The language comes from the stored customer language preference and falls back to "en".
        downloadRequest.addRequestHeader("Accept-Language", SharedPrefs.getString(getContext(), MobileShopPrefKey.CUSTOMER_LANGUAGE, Locale.ENGLISH.getLanguage()));
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Spaces in the title become dashes and every "Shop" is removed from the purchase id.
        // Example: the title "Your receipt" and id "Shop123" give "Your-receipt123.pdf".
        String title = getText(R.string.tickeos_receipt_notification_title).toString().replace(" ", "-")
                + ticketMeta.getPurchaseId().replace("Shop", "") + ".pdf";
        downloadRequest.setTitle(title);
        downloadRequest.setMimeType("application/pdf");
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // If no DownloadManager service is available, nothing is queued, but the screen is still
        // popped.
        if (manager != null) {
            manager.enqueue(downloadRequest);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // The email input is shown only while the email option is checked; any other option hides
        // it.
        if (checkedId == R.id.rad_email) {
            emailGroup.setVisibility(View.VISIBLE);
        } else {
            emailGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        // Clears focus from whichever view holds it before the button is handled.
        if (getActivity() != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                focusView.clearFocus();
            }
        }

        if (v.getId() == R.id.btn_continue) {
            final OrderDelivery delivery;
            // Only an empty email is refused; the text is sent without any further format check.
            if (radioGroup.getCheckedRadioButtonId() == R.id.rad_email) {
                final String email = emailField.getText().toString();
                if (email.isEmpty()) {
                    emailField.setError(getString(R.string.field_required));
                    return;
                }
                delivery = new OrderDelivery(email);
            } else {
                delivery = new OrderDelivery();
            }
            // The request always covers exactly one purchase, identified by the purchase id and
            // customer code.
            delivery.setTickets(new PurchaseReference[]{
                    new PurchaseReference(ticketMeta.getPurchaseId(), ticketMeta.getCustomerCode())
            });

            // The progress overlay and bar shown here are hidden again in
            // ReceiptRequestCallback.onReset.
            ProgressHelper.show(getActivity());
            updateProgressBar(true, getString(R.string.tickeos_receipt_requesting_msg));
            final ReceiptRequest request = new ReceiptRequest(getActivity(), delivery);
            // The fragment is passed both as the target for the result and as the RequestCallback.
            new ReceiptRequestCallback(this, this).execute(request);
        }
    }
}
