/*
 * Shows a customer's credit as a column of field blocks fetched from the server. Each onStart
 * locks navigation, switches to a progress state and starts a customer-info request whose result
 * goes to the callback made in the constructor. The callback restores the screen and calls
 * populateCredits, which rebuilds the views from the stored credit. The views looked up in
 * onCreateView must exist before onStart uses them, and the fragment lifecycle runs them in that
 * order.
 */
package de.rendavia.mticket.fragment.customercredit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.customer.CustomerCredit;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.request.customer.CustomerInfoRequest;
import de.rendavia.mticket.view.FieldBlock;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;

import java.util.ArrayList;

public class CustomerCreditFragment extends BaseFragment {
    private static final String TAG = "CustomerCreditFragment";
    /**
     * One listener per fragment instance, reused by every request started in onStart.
     */
    private final RequestExecutor.ResultListener<CustomerCredit> responseListener;
    protected LinearLayout inflationArea;
    protected ProgressBar progressBar;
    protected TextView progressText;
    protected CustomerCredit customerCredit;
    /**
     * Holds the blocks currently added to inflationArea; populateCredits clears both together so
     * they stay in step.
     */
    private ArrayList<FieldBlock> creditViews;

    public CustomerCreditFragment() {
        creditViews = new ArrayList<>();
        responseListener = new CustomerCreditCallback(this);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_credit, container, false);
        progressBar = rootView.findViewById(R.id.tickeos_progressbar_big_bar);
        progressText = rootView.findViewById(R.id.tickeos_progressbar_big_text);
        inflationArea = rootView.findViewById(R.id.tickeos_customer_credit_inflation_area);
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Navigation stays disabled until the callback handles a result while the fragment is
        // visible.
        getNavigationController().setNavigationEnabled(false);
        updateProgressBar(true, "");
        int txtProgress = R.string.progress_passwordchange_fields;
        inflationArea.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(txtProgress);
        progressText.setVisibility(View.VISIBLE);
        // A new executor and request are made on every start, so returning to the screen fetches
        // the credit again.
        RequestExecutor<CustomerCredit> executor = new RequestExecutor<>(responseListener);
        executor.execute(new CustomerInfoRequest(mActivity));
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_customer_credit);
        getNavigationController().setNavigationEnabled(true);
    }

    static void populateCredits(CustomerCreditFragment fragment) {
        // Clearing first means repeated calls replace the blocks instead of appending them; with a
        // null credit the area is left empty.
        fragment.inflationArea.removeAllViews();
        fragment.creditViews.clear();
        CustomerCredit customerCredit = fragment.customerCredit;
        if (customerCredit == null) {
            LogCat.e(TAG, "Server returning invalid response");
            return;
        }
        // One FieldBlock per layout block, added in the order the credit returns them.
        for (LayoutBlock mBlock : customerCredit.getBlocks()) {
            FieldBlock block = new FieldBlock(fragment.getActivity(), mBlock, fragment, false);
            fragment.creditViews.add(block);
            fragment.inflationArea.addView(block);
        }
    }
}
