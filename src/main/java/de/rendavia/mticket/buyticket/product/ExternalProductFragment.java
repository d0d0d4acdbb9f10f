/*
 * Drives one product lookup through the fragment lifecycle. onCreate picks the params once,
 * onStart starts a ProductUpdateTask when no request is held, and onStop cancels it. The task's
 * success calls onProductDetailLoaded, which turns the returned detail into a Product and leaves
 * this screen; its reset only hides the progress bar. productRequest is the state these steps
 * share. setTicketAction must be called before onCreate, because the params are read only there.
 */
package de.rendavia.mticket.buyticket.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.LayoutParams;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductDetail;
import de.rendavia.mticket.model.product.ProductParams;
import de.rendavia.mticket.model.ticket.action.ProductTicketAction;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.product.ProductUpdateRequest;

import java.util.ArrayList;

/**
 * Product screen for a product that is not in the product list: it asks the backend for the
 * product's form by its params (ProductUpdateRequest) and hands the product on as
 * "EXTERNAL_BASE_PRODUCT". With a target fragment (the ProductFragment, request code 10413) the
 * product goes back to it; otherwise a ProductFragment with the product replaces this screen.
 * The params come from a ticket action (setTicketAction), from the arguments under
 * {@link #PRODUCT_PARAMS_KEY} as JSON, or from a library relation product.
 */
public class ExternalProductFragment extends BaseCartFragment {
    private static final String TAG = "ExternalProductFragment";

    /**
     * Used both in the arguments and in the saved state, and in both places the params are stored
     * as JSON text.
     */
    public static final String PRODUCT_PARAMS_KEY = ExternalProductFragment.class.getName() + ".PRODUCT_PARAMS";
    public static final String FAVORITE_ITEM_KEY = ExternalProductFragment.class.getName() + ".FAVORITE_ITEM";

    private ProductTicketAction ticketAction;
    private ProductParams params;
    /**
     * Non-null while a lookup runs; cleared when the result arrives and in onStop, and checked by
     * onStart to keep a single request.
     */
    private RequestTask<?> productRequest;
    private ProgressBar progressBar;

    public ExternalProductFragment() {
    }

    /**
     * @param args arguments of the calling product screen, for example a relation product under
     *             TickeosLibrary.DATA_RELATION_PRODUCT
     */
    public ExternalProductFragment(Bundle args) {
        // The bundle is copied, so later puts into the caller's bundle do not reach this
        // fragment's arguments.
        setArguments(new Bundle(args));
    }

    /**
     * The product is resolved from the action's params; set before the fragment is shown.
     */
    public void setTicketAction(ProductTicketAction ticketAction) {
        this.ticketAction = ticketAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The order is ticket action, then saved state, then JSON arguments, then relation
        // product. ticketAction is a plain field and is not saved, so after recreation it is null
        // and the JSON written in onSaveInstanceState takes over.
        if (ticketAction != null) {
            params = ticketAction.getParams();
        } else if (savedInstanceState != null && savedInstanceState.getString(PRODUCT_PARAMS_KEY) != null) {
            params = GsonProvider.getGson().fromJson(savedInstanceState.getString(PRODUCT_PARAMS_KEY), ProductParams.class);
        } else if (args != null && args.getString(PRODUCT_PARAMS_KEY) != null) {
            params = GsonProvider.getGson().fromJson(args.getString(PRODUCT_PARAMS_KEY), ProductParams.class);
        } else if (args != null) {
            // If the relation product is missing too, params stays null and loadProduct only logs
            // and hides the progress bar.
            params = args.getParcelable(TickeosLibrary.DATA_RELATION_PRODUCT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without params nothing is saved, so a recreated fragment falls back to its arguments
        // again.
        if (params != null) {
            outState.putString(PRODUCT_PARAMS_KEY, GsonProvider.getGson().toJson(params));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is a centred indeterminate spinner; the product itself is shown by the
        // ProductFragment this screen hands over to.
        FrameLayout view = new FrameLayout(inflater.getContext());
        progressBar = new ProgressBar(inflater.getContext());
        progressBar.setIndeterminate(true);
        view.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancels and nulls the request, so every return to the started state loads again;
        // the check only keeps one request at a time.
        if (productRequest == null) {
            loadProduct();
        }
    }

    @Override
    public void onStop() {
        // Cancelling here keeps a result from reaching a stopped fragment, and nulling lets the
        // next onStart start a fresh request.
        if (productRequest != null) {
            productRequest.cancel();
            productRequest = null;
        }
        super.onStop();
    }

    private void loadProduct() {
        // Without params there is nothing to ask for, so the screen stays empty with the spinner
        // hidden.
        if (params == null) {
            LogCat.e(TAG, "ExternalProductFragment needs product params");
            setLoading(false);
            return;
        }
        setLoading(true);
        // The params are wrapped in LayoutParams for the request; the task is kept so onStop can
        // cancel it.
        productRequest = new ProductUpdateTask(this).execute(new ProductUpdateRequest(getActivity(), new LayoutParams(params)));
    }

    /**
     * Builds the product from the backend's form and hands it on.
     */
    void onProductDetailLoaded(ProductDetail detail) {
        // The request is cleared before the checks, so even a null detail or a detached fragment
        // leaves no stale request behind.
        productRequest = null;
        setLoading(false);
        // In both cases nothing is handed on; the spinner is already hidden by the line above.
        if (detail == null || !isAdded()) {
            return;
        }
        Product product = new Product();
        product.setProductIdentifier(detail.getProductIdentifier());
        product.setTicketName(detail.getTitle());
        // The sections are copied into a new list; null sections stay null rather than becoming an
        // empty list.
        product.setBlocks(detail.getSections() == null ? null : new ArrayList<>(detail.getSections()));

        // With a target fragment the Product goes back through onActivityResult with the stored
        // request code and RESULT_OK.
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra("EXTERNAL_BASE_PRODUCT", product);
            // The pop comes before the result is delivered, so the target handles it with this
            // screen already gone.
            getEosFragmentManager().popBackStack();
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("EXTERNAL_BASE_PRODUCT", product);
            // Only "origin" is carried over from this screen's arguments; the other arguments are
            // not passed on.
            if (getArguments() != null && getArguments().containsKey("origin")) {
                args.putString("origin", getArguments().getString("origin"));
            }
            ProductFragment productFragment = new ProductFragment();
            productFragment.setArguments(args);
            // Popping first makes the ProductFragment take this screen's place instead of being
            // stacked above it.
            getEosFragmentManager().popBackStack();
            getEosFragmentManager().showFragment(productFragment, null, 0, null, true, "ProductFragment", -1);
        }
    }

    public void setLoading(boolean loading) {
        // progressBar is null until onCreateView has run, so calls before that do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Hands the backend's answer to the fragment; errors go to the fragment's onError.
     */
    static class ProductUpdateTask extends RequestTask<ProductDetail> {
        final ExternalProductFragment fragment;

        ProductUpdateTask(ExternalProductFragment fragment) {
            super(fragment);
            this.fragment = fragment;
        }

        @Override
        protected void onSuccess(ProductDetail response) {
            fragment.onProductDetailLoaded(response);
        }

        @Override
        protected void onReset() {
            fragment.setLoading(false);
        }
    }
}
