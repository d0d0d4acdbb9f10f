/*
 * Shows the user's credits as a swipe-to-refresh list, filled by a chain of asynchronous loads. A
 * reload, a resume, a login or a logout starts a category tree load. onCategoriesLoaded replaces
 * the categories, empties the credit and product lists and, when there is a credential login,
 * starts a credit load. onCreditsLoaded gathers the credits' product identifiers and starts a
 * product load, and onProductListLoaded adds those products and refreshes the adapter. The lists
 * are only changed in place, and each UI update is skipped while the adapter is null, that is,
 * before the view exists or after it is destroyed.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mticket.buyticket.dashboard.CategoryListener;
import de.rendavia.mticket.buyticket.dashboard.LoadCreditsTask;
import de.rendavia.mticket.buyticket.dashboard.LoadProductListTask;
import de.rendavia.mticket.buyticket.dashboard.ProductListListener;
import de.rendavia.mticket.buyticket.product.ProductPurchaseHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeListener;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeLoader;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopSession;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CreditListFragment extends TicketListBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        TickeosLibraryLoginEventListener, TickeosLibraryTicketSyncEventListener, CategoryListener,
        ProductListListener, CreditAdapter.ProductSelectListener, CategoryTreeListener {

    private SwipeRefreshLayout swipeRefresh;

    private CreditAdapter adapter;

    /**
     * Filled by onCreditsLoaded and onProductListLoaded and emptied by onCategoriesLoaded; these
     * list objects are never reassigned, and the same instances are given to the adapter in
     * onCreateView.
     */
    private ArrayList<CreditItem> creditItems = new ArrayList<>();
    private ArrayList<Product> productItems = new ArrayList<>();

    /**
     * Each of these holds the last task started, so a new load can cancel the one still running
     * with cancel(true) before it replaces it.
     */
    private AsyncTask<?, ?, ?> productTask;
    private AsyncTask<?, ?, ?> dashboardTask;

    /**
     * The category tree from the last load; openProduct searches it to find whether a product
     * identifier is offered.
     */
    private List<CategoryNode> categories = new ArrayList<>();

    public CreditListFragment() {
    }

    /**
     * The base class stores the tab id in the fragment arguments and falls back to VALID when it
     * is null.
     */
    public CreditListFragment(TicketListTabId tabId) {
        super(tabId);
    }

    @Override
    protected CharSequence createEmptyText() {
        CharSequence string = getText(R.string.ticketlist_empty_credit);
        CharSequence hint = getText(R.string.ticketlist_empty_hint_credit);
        // The message and the hint are appended directly, with no separator between them.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(string);
        builder.append(hint);
        return builder;
    }

    @Override
    public void reload() {
        reloadCategories();
    }

    private void reloadCategories() {
        // Requests that arrive while the fragment is not resumed are dropped; onResume calls this
        // again, so the tree is still loaded once the fragment comes back.
        if (isResumed()) {
            new CategoryTreeLoader(this, getContext()).execute();
        }
    }

    @Override
    public long getStableId() {
        return -1L;
    }

    @Override
    public void openProduct(Product product) {
        // A credit whose product was not loaded has none; the dialog then says it can't be bought.
        if (product == null) {
            ProductPurchaseHelper.showCreditPurchaseDialog(false, null, (TickeosActivity) getActivity());
            return;
        }
        // prod takes the first loaded product with the same identifier and stays null if the
        // product list has none, for example when the product load has not finished.
        Product prod = null;
        for (Product p : this.productItems) {
            if (p.getProductIdentifier().equals(product.getProductIdentifier())) {
                prod = p;
                break;
            }
        }
        // Whether the category tree offers that identifier is passed to the dialog separately from
        // the matching product.
        boolean hasProductWithSamePId = CategoryTreeUtils.containsProduct(categories, product.getProductIdentifier());

        ProductPurchaseHelper.showCreditPurchaseDialog(hasProductWithSamePId, prod, (TickeosActivity) getActivity());
    }

    @Override
    public void onProductListLoaded(List<Product> products) {
        // Products are appended, not replaced; onCategoriesLoaded has already emptied the list
        // before a new credit load starts.
        this.productItems.addAll(products);
        // With no adapter (view destroyed) the products are still kept, and only the UI update is
        // skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateFooter();
            // The swipe refresh indicator is turned off here and when a ticket sync ends.
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onCreditsLoaded(List<CreditItem> items) {
        this.creditItems.addAll(items);
        // Credits without a product identifier are left out, so for three credits of which one has
        // a null identifier, two ids are sent to the product load.
        List<ProductIdentifier> ids = new ArrayList<>();
        for (CreditItem item : this.creditItems) {
            if (item.getProductIdentifier() != null) {
                ids.add(item.getProductIdentifier());
            }
        }
        // A product load that is still running is cancelled so that an older result cannot add its
        // products after this one.
        if (this.productTask != null) {
            this.productTask.cancel(true);
        }
        // A detached fragment has no context, so no product load is started then.
        if (getContext() != null) {
            this.productTask = new LoadProductListTask(this, this.getContext(), ids).execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listening begins at attach and ends in onDetach, so the library stops calling this
        // fragment once it has left its activity.
        TickeosLibraryInternal.addLoginListener(this);
        TickeosLibraryInternal.addTicketSyncListener(this);
    }

    @Override
    public void onDetach() {
        TickeosLibraryInternal.removeLoginListener(this);
        TickeosLibraryInternal.removeTicketSyncListener(this);

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView listView = rootView.findViewById(R.id.tickeos_ticketlist_listview);

        swipeRefresh = rootView.findViewById(R.id.tickeos_swipe_to_refresh_ticketlist_layout);
        swipeRefresh.setColorSchemeColors(UiHelper.getColor(getContext(),
                R.color.tickeos_primary_color));
        swipeRefresh.setOnRefreshListener(this);

        // A new adapter is built every time a view is created, over the same lists that the load
        // callbacks fill.
        adapter = new CreditAdapter(creditItems, productItems, categories, this);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes load results that arrive after the view is gone skip their UI
        // updates.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A pull only asks the parent pager to sync tickets; the indicator is stopped when the
        // sync finishes or fails, or when products have loaded.
        if (this.getParentFragment() != null) {
            ((TicketListPagerFragment) this.getParentFragment()).syncTickets(false, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadCategories();
    }

    @Override
    public void onTicketSyncFailed(HttpResponseStatus status) {
        // The footer shows the last ticket sync time, so it is redrawn once a sync has ended.
        updateFooter();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onTicketMetaDownloadStarted(int ticketCount) {

    }

    @Override
    public void onTicketMetaDownloadStopped() {

    }

    @Override
    public void onTicketMetaDownloadFinished(List<String> deletedTicketIds) {

    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> deletedTicketIds) {

    }

    @Override
    public void onTicketSyncFinished(boolean successful) {
        updateFooter();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onUserLoggedIn() {
        reloadCategories();
    }

    @Override
    public void onUserLoggedOut() {
        reloadCategories();
    }

    @Override
    public void onCategoriesLoaded(List<CategoryNode> nodes) {
        // The categories are replaced first, so a later openProduct checks against the new tree.
        this.categories.clear();
        this.categories.addAll(nodes);

        // Both lists are emptied before the new load starts, so results from the earlier session
        // are not mixed into it.
        this.creditItems.clear();
        this.productItems.clear();
        // Credits are loaded only with a credential login; otherwise the list stays empty and
        // shows the empty text.
        if (MobileShopSession.hasCredentialLogin(getContext())) {
            if (this.dashboardTask != null) {
                this.dashboardTask.cancel(true);
            }
            if (getContext() != null) {
                this.dashboardTask = new LoadCreditsTask(this, this.getContext()).execute();
            }
        }
        // The cleared lists are shown at once, before the new credits arrive.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateFooter();
        }
    }
}
