/*
 * Screen listing the season tickets saved in customer storage, with an action that opens
 * ProductListFragment to add one. Each onStart reloads the tickets through TickeosLibrary into
 * showSeasonTickets. If no catalog is loaded yet, it also starts two product loads whose callbacks
 * fill the shared products list and productList. The adapter holds the same list objects, so
 * callbacks change the lists and then call notifyDataSetChanged. The navigation action stays
 * disabled until ProductListLoadCallback stores a catalog.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.seasonticket.SeasonTicket;
import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.peer.product.ProductListLoader;
import de.rendavia.mticket.peer.product.RemoteProductSource;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonTicketManagementFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Package-visible so the product callbacks can refresh it after changing the shared lists.
     */
    SeasonTicketAdapter adapter;

    /**
     * Shared with the adapter; cleared and refilled by showSeasonTickets.
     */
    private List<SeasonTicket> seasonTickets = new ArrayList<>();

    private RemoteProductSource productLoader;

    /**
     * Null until ProductListLoadCallback stores a catalog; onStart reloads the catalog while it is
     * still null.
     */
    ProductCatalog productList;

    /**
     * Shared with the adapter and filled by both ProductListLoadCallback and ProductItemsCallback.
     */
    List<Product> products = new ArrayList<>();

    public SeasonTicketManagementFragment() {
        super();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onClick(final View v) {
        if (getActivity() != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                focusView.clearFocus();
            }
        }

        TrackingManager.getTracker().trackButtonEvent(getString(R.string.tickeos_tracking_season_ticket_management_add));
        final BaseFragment fragment = new ProductListFragment(productList);
        // The argument "origin" is set to "direct" for the product list.
        fragment.initArguments().putString("origin", "direct");
        getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ProductListFragment", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_season_ticket_management, container, false);

        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        recyclerView = rootView.findViewById(R.id.tickeos_season_ticket_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        manager.scrollToPosition(0);
        recyclerView.setLayoutManager(manager);
        // The adapter is built around the fragment's own list objects rather than copies, so later
        // changes to them show up after a refresh.
        adapter = new SeasonTicketAdapter(this, seasonTickets, products);
        recyclerView.setAdapter(adapter);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);
        emptyView = rootView.findViewById(R.id.tickeos_season_ticket_empty);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // Season tickets are reloaded on every start, so changes made on other screens are
            // picked up.
            loadSeasonTickets(getContext());
        }
        if (productList == null) {
            // The list is cleared before the two loads start, because both only append to it.
            products.clear();
            updateProgressBar(true, getString(R.string.progress_productlist_load));
            // Kept disabled until the catalog arrives, because onClick passes productList to
            // ProductListFragment.
            getNavigationController().setActionEnabled(false);
            if (productLoader == null) {
                productLoader = new RemoteProductSource(getContext());
            }
            productLoader.fetchProducts(new ProductListLoadCallback(this));
            new ProductListLoader(getContext()).loadProducts(new ProductItemsCallback(this));
        }
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_season_ticket_management);
        // The navigation action button uses this fragment's onClick.
        getNavigationController().setActionButton(getString(R.string.season_ticket_management_add), this);
        getNavigationController().refresh();
    }

    private void loadSeasonTickets(final Context context) {
        updateProgressBar(true, getString(R.string.progress_productlist_load));
        // Reads every item stored under the "season_ticket" key, the same key the adapter deletes
        // from.
        TickeosLibrary.getFromCustomerStorage(
                context,
                "season_ticket",
                storage -> showSeasonTickets(storage)
        );
    }

    /**
     * Rebuilds the list from scratch: each item's key becomes the ticket guid and its JSON value
     * is parsed with Gson into a SeasonTicketConfig. With no items, the empty view replaces the
     * list.
     */
    private void showSeasonTickets(final Storage storage) {
        seasonTickets.clear();
        for (final StorageItem item : storage.getStorageItems()) {
            final SeasonTicket seasonTicket = new SeasonTicket();
            seasonTicket.setGuid(item.getKey());
            final String json = item.getValue();
            SeasonTicketConfig config = GsonProvider.getGson().fromJson(json, SeasonTicketConfig.class);
            seasonTicket.setConfig(config);
            seasonTickets.add(seasonTicket);
        }
        if (seasonTickets.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        updateProgressBar(false, "");
    }

}
