/*
 * Builds the dashboard screen: a panel of valid tickets, an entry for expired tickets, credits,
 * personal top sellers, favourites, a web purchase entry and the native product list, most of them
 * drawn into branded layout blocks made by createLayoutBlock. Data arrives through background
 * tasks and library listener callbacks. Syncs start in onCreate and onRefresh, listeners are
 * registered in onStart and removed in onStop, and each callback fills a field and redraws its
 * panel. Credits load in a chain: onCategoriesLoaded starts LoadCreditsTask, onCreditsLoaded
 * stores mCredits and starts LoadProductListTask, and onProductListLoaded renders rows from both.
 * The shared flags mSyncing and mProductSyncing drive updateLoadingState, and a Timer schedules a
 * refresh at the earliest expiry of a valid ticket, or one day ahead.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.dashboard.CategoryListener;
import de.rendavia.mticket.buyticket.dashboard.CreditListener;
import de.rendavia.mticket.buyticket.dashboard.DashboardCallbacks;
import de.rendavia.mticket.buyticket.dashboard.HasValidTicketTask;
import de.rendavia.mticket.buyticket.dashboard.LoadCreditsTask;
import de.rendavia.mticket.buyticket.dashboard.LoadProductListTask;
import de.rendavia.mticket.buyticket.dashboard.LoadProductsTask;
import de.rendavia.mticket.buyticket.dashboard.LoadTicketTask;
import de.rendavia.mticket.buyticket.dashboard.LoadTicketsTask;
import de.rendavia.mticket.buyticket.dashboard.LoadUnexpiredTicketsTask;
import de.rendavia.mticket.buyticket.dashboard.ProductListListener;
import de.rendavia.mticket.buyticket.dashboard.ProductsLoadedListener;
import de.rendavia.mticket.buyticket.dashboard.TicketListListener;
import de.rendavia.mticket.buyticket.dashboard.UnexpiredTicketsListener;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.product.ProductPurchaseHelper;
import de.rendavia.mticket.buyticket.productlist.CategoryTreeLoadTask;
import de.rendavia.mticket.buyticket.productlist.ProductListCallback;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketActionListener;
import de.rendavia.mticket.fragment.ticketlist.TicketRowBinder;
import de.rendavia.mticket.fragment.ticketlist.TicketRowView;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeListener;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeLoader;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.shortcut.ShortcutHelper;
import de.rendavia.mticket.ticket.TicketActions;
import de.rendavia.mticket.ticket.TicketNotifier;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.buttons.ThemeButton;

import app.galtador.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Dashboard showing the valid tickets, credits, personal top sellers and the product categories.
 */
public class DashboardFragment extends BaseCartFragment implements SwipeRefreshLayout.OnRefreshListener,
        TickeosLibraryLoginEventListener,
        TickeosLibraryProductSyncEventListener,
        TickeosLibraryTicketDownloadEventListener,
        TickeosLibraryTicketSyncEventListener,
        DashboardCallbacks,
        CategoryListener,
        TicketListListener,
        ProductListListener,
        CreditListener,
        ProductsLoadedListener,
        UnexpiredTicketsListener,
        ProductListCallback,
        TicketActionListener,
        CategoryTreeListener,
        TicketActions {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);

    /**
     * Valid ticket metas behind the ticket panel. setTicketMetas replaces the contents in place,
     * and the download callbacks change entries they match by purchase id. scheduleMidnightRefresh
     * also reads this list to find the earliest expiry.
     */
    private List<BaseTicketMeta> mTicketMetas = new ArrayList<>();

    private FrameLayout mTicketListPanel;
    private FrameLayout mTicketListBackground;
    /**
     * Hidden in onCreateView and shown only by onUnexpiredTicketsLoaded when there are at least
     * two unexpired tickets.
     */
    private ThemeButton mShowTicketListButton;

    private FrameLayout mCreditsPanel;

    private FrameLayout mAllProductsPanel;

    private FrameLayout mTopSellerPanel;

    private FrameLayout mWebviewProductsPanel;

    private FrameLayout mFavouritesPanel;

    private FrameLayout mOldProductsPanel;

    private View mEmptyProductListView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Button mVoucherButton;

    private Button mJourneyPlannerButton;

    private CardView mLinkPanel;

    /**
     * True while a product (manifest) sync runs. It is the only flag that turns the
     * pull-to-refresh spinner on in updateLoadingState.
     */
    private boolean mProductSyncing = false;
    /**
     * True while a ticket sync or download runs. It shows the progress bar but never starts the
     * swipe spinner.
     */
    private boolean mSyncing = false;

    /**
     * Latest category tree, stored by onCategoriesLoaded and null until the first load.
     * openProduct and the credit rows use it to decide whether a product can be bought.
     */
    private List<CategoryNode> mProductCategories;

    /**
     * Credits from the last non-empty onCreditsLoaded. onProductListLoaded builds one row for each
     * entry.
     */
    private List<CreditItem> mCredits = new ArrayList<>();

    /**
     * At most one pending refresh timer. scheduleMidnightRefresh cancels the old one and replaces
     * it.
     */
    private Timer mMidnightTimer;

    /**
     * Each task field keeps the last task started, so a new start can cancel a result that is
     * still pending. mTicketMetaTask is the exception: it is left running and checked with
     * isRunning.
     */
    private AsyncTask<?, ?, ?> mReloadTask;
    private AsyncTask<?, ?, ?> mTicketDownloadTask;
    private LoadProductsTask mTicketMetaTask;
    private AsyncTask<?, ?, ?> mProductTask;
    private AsyncTask<?, ?, ?> mCreditProductsTask;
    private AsyncTask<?, ?, ?> mCategoryTask;
    private AsyncTask<?, ?, ?> mOldProductsTask;
    /**
     * Set by onUserSessionChanged. When true, startSync runs even without a full login.
     */
    private boolean mForceRefresh;
    private AsyncTask<?, ?, ?> mStartupTask;

    /**
     * Package-private so SyncErrorDismissListener can reset it. When true, onTicketSyncFailed
     * shows a blocking error dialog, and onTicketSyncFinished clears it.
     */
    boolean syncErrorShown;

    /**
     * Schedule a new refresh of valid/expired tickets the soonest one expires.
     * Note: Job will NOT be started, if the next check date is before current system time.
     */
    final void scheduleMidnightRefresh() {
        // A cancelled Timer cannot take new tasks, so the old one is discarded and a fresh Timer
        // is made below.
        if (mMidnightTimer != null) {
            mMidnightTimer.cancel();
        }

        mMidnightTimer = new Timer();

        final Calendar calendar = Clock.calendar();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // The candidate starts one day from now, so with no valid ticket the refresh fires a day
        // later.
        Date fallback = new Date(calendar.getTimeInMillis());

        // Find the expiration date of the next ticket
        if (getContext() != null) {
            Context context = getContext();
            for (BaseTicketMeta ticketMeta : mTicketMetas) {
                if (ticketMeta != null) {
                    TicketState ticketState = ticketMeta.getTicketState(context, 0);
                    // Only tickets whose state is "valid" and whose end lies before the current
                    // candidate lower it, so the loop ends with the earliest valid end capped at
                    // one day. Example: now 10:00 and valid ends at 12:00 and 18:00 give 12:00.
                    if ("valid".equals(ticketState.getStateName()) && ticketState.getEnd().before(fallback)) {
                        fallback = ticketState.getEnd();
                    }
                }
            }
        }

        // If the next expiration date is in the future, schedule a refresh job
        if (fallback.after(new Date(Clock.now()))) {
            // Clock.now is read again, so the delay counts from this moment. In the 10:00/12:00
            // example it is 7,200,000 ms.
            long milliSecsToRefresh = fallback.getTime() - Clock.now();
            mMidnightTimer.schedule(new MidnightRefreshTask(this), milliSecsToRefresh);
        }
    }

    private void renderProductList(List<CategoryNode> categories) {
        // Layout inflation and string lookups below need an attached activity.
        if (getActivity() == null) {
            return;
        }

        // In webview mode the native panel stays hidden from onCreateView. Only the empty-list
        // view is cleared.
        if (BackendRegistry.getActiveBackend().isWebviewProductsEnabled()) {
            // we do not need to render the native products list, since they aren't displayed anyway
            if (mEmptyProductListView != null) {
                mEmptyProductListView.setVisibility(View.GONE);
            }
            return;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        LinearLayout buttonLayout;
        mAllProductsPanel.setVisibility(View.VISIBLE);
        mEmptyProductListView.setVisibility(View.GONE);
        // The panel is rebuilt from scratch on each call, so createLayoutBlock finds no old block
        // and inflates a fresh one.
        mAllProductsPanel.removeAllViews();
        ViewGroup layoutBlockContent = createLayoutBlock(mAllProductsPanel, getString(R.string.tickeos_dashboard_headline_all_products), true);
        // Every block and row comes from the same layout resources, so each gets a generated id to
        // avoid duplicate ids among siblings.
        layoutBlockContent.setId(View.generateViewId());

        // Groups become category rows and leaves become product rows. Nodes of any other type are
        // skipped, and an empty list leaves only the headline block.
        for (CategoryNode categoryNode : categories) {
            if (categoryNode instanceof CategoryGroup) {
                CategoryGroup categoryGroup = (CategoryGroup) categoryNode;
                final Category category = categoryGroup.getCategory();

                buttonLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_productlist_category_row_button, layoutBlockContent, false);
                buttonLayout.setId(View.generateViewId());
                layoutBlockContent.addView(buttonLayout);
                TextView text = buttonLayout.findViewById(R.id.tickeos_product_list_entry_name);

                TextView discText = buttonLayout.findViewById(R.id.tickeos_category_discription_text);
                // The description view is only made visible for a non-empty text. Otherwise it
                // keeps the visibility set in the layout.
                if (category.getDescription() != null && !category.getDescription().equals("")) {
                    discText.setVisibility(View.VISIBLE);
                    discText.setText(category.getDescription());
                }

                text.setText(category.getName());
                buttonLayout.setOnClickListener(new CategoryClickListener(this, category));
            } else if (categoryNode instanceof ProductLeaf) {
                ProductLeaf productLeaf = (ProductLeaf) categoryNode;
                final Product product = productLeaf.getBaseProduct();

                LinearLayout productLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_productlist_row, layoutBlockContent, false);
                productLayout.setId(View.generateViewId());
                layoutBlockContent.addView(productLayout);

                TextView name = productLayout.findViewById(R.id.tickeos_product_list_entry_name);
                TextView description = productLayout.findViewById(R.id.tickeos_product_list_entry_description);
                TextView price = productLayout.findViewById(R.id.tickeos_product_list_entry_price);

                name.setText(product.getName());

                // The HTML description wins, then the plain description. If both are missing or
                // empty, the view is hidden.
                if (product.getHtmlDescription() != null && !product.getHtmlDescription().isEmpty()) {
                    description.setText(Html.fromHtml(product.getHtmlDescription()));
                } else if (product.getDescription() != null && !product.getDescription().isEmpty()) {
                    description.setText(product.getDescription());
                } else {
                    description.setVisibility(View.GONE);
                }

                // A price needs the backend flag plus both price and currency. The formatted value
                // is inserted into the tickeos_product_price_starting string.
                if (BackendRegistry.getActiveBackend().isPriceDisplayEnabled() && product.getPrice() != null && product.getCurrency() != null) {
                    final String priceString = PriceFormatter.format(product.getPrice(), product.getCurrency());
                    price.setText(getContext().getString(R.string.tickeos_product_price_starting, priceString));
                } else {
                    price.setText("");
                    price.setVisibility(View.GONE);
                }

                productLayout.setOnClickListener(new ProductLeafClickListener(this, productLeaf));
            }

        }
    }

    /**
     * Reload the ticket metas in the background.
     */
    final void reloadProducts() {
        // Cancelling the previous LoadTicketsTask lets only the latest load report back.
        if (mReloadTask != null) {
            mReloadTask.cancel(true);
        }

        if (getContext() != null) {
            mReloadTask = new LoadTicketsTask(this, getContext().getApplicationContext(),
                    1).execute();
        }
    }

    private void setupLinkPanel() {
        // The panel is only ever made visible here. A click opens the URL held in
        // tickeos_dashboard_link.
        if (BackendRegistry.getActiveBackend().isLinkPanelEnabled()) {
            mLinkPanel.setVisibility(View.VISIBLE);
            mLinkPanel.setOnClickListener(this::openLink);
        }
    }

    /**
     * Load new ticket metas
     */
    private void loadTicketMetas() {
        // When the backend disables ticket metas, nothing is loaded.
        if (!BackendRegistry.getActiveBackend().isTicketMetaEnabled()) {
            return;
        }

        // A running LoadProductsTask is not cancelled. A new one starts only when none is running,
        // so repeated calls merge into one load.
        if (mTicketMetaTask == null || !mTicketMetaTask.isRunning()) {
            if (getContext() != null) {
                (mTicketMetaTask = new LoadProductsTask(this, getContext())).execute();
            }
        }
    }

    /**
     * Update ticket views.
     */
    final void updateTicketViews() {
        if (getContext() == null) {
            return;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // With no valid tickets the list panel is hidden and its background placeholder is shown
        // instead.
        if (mTicketMetas.isEmpty()) {
            mTicketListPanel.setVisibility(View.GONE);
            mTicketListBackground.setVisibility(View.VISIBLE);
        } else {
            mTicketListBackground.setVisibility(View.GONE);
            mTicketListPanel.setVisibility(View.VISIBLE);
            // The ticket rows are rebuilt on every call from the current mTicketMetas.
            mTicketListPanel.removeAllViews();
            ViewGroup layoutBlockContent = createLayoutBlock(mTicketListPanel, getString(R.string.tickeos_dashboard_headline_valid_tickets), false);
            layoutBlockContent.setId(View.generateViewId());
            for (BaseTicketMeta ticketMeta : mTicketMetas) {
                LogCat.v(DashboardFragment.class.getSimpleName(), "updateTicketViews ticketMeta=" + ticketMeta);
                // create new ticket view
                View view = layoutInflater.inflate(R.layout.fragment_ticketlist_row, layoutBlockContent, false);

                view.setId(View.generateViewId());
                layoutBlockContent.addView(view);

                // The row is bound with this fragment as both its action listener and its ticket
                // actions.
                TicketRowView viewHolder = TicketRowBinder.createViewHolder(view, this);
                TicketRowBinder.bindTicketRow(getContext(), viewHolder, ticketMeta, getString(R.string.tickeos_tracking_dashboard_listitem_ticket), this);
            }
        }


        // Every redraw restarts the unexpired-ticket count. Its result in onUnexpiredTicketsLoaded
        // toggles the show-all button.
        if (mOldProductsTask != null) {
            mOldProductsTask.cancel(true);
        }

        if (getContext() != null) {
            mOldProductsTask = new LoadUnexpiredTicketsTask(
                    this, getContext().getApplicationContext()
            ).execute();
        }

        // The expired-tickets entry is drawn on every call, with or without valid tickets. Its
        // block has no headline because the title is null.
        mOldProductsPanel.removeAllViews();
        ViewGroup layoutBlockContent = createLayoutBlock(mOldProductsPanel, null, true);
        layoutBlockContent.setId(View.generateViewId());
        LinearLayout buttonLayout;
        buttonLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_productlist_category_row_button, layoutBlockContent, false);
        buttonLayout.setId(View.generateViewId());
        layoutBlockContent.addView(buttonLayout);
        TextView text = buttonLayout.findViewById(R.id.tickeos_product_list_entry_name);
        text.setText(getString(R.string.tickoes_dashboard_show_expired_tickets));
        buttonLayout.setOnClickListener(new ExpiredTicketsClickListener(this));

        // The category tree is not reloaded while a ticket sync runs. Otherwise each redraw
        // reloads it, and onCategoriesLoaded then chains into the credit load.
        boolean isTicketSyncRunning = getActivity() != null && TicketSyncService.isRunning(getActivity().getApplicationContext());
        if (!isTicketSyncRunning) {
            // reload the category tree
            new CategoryTreeLoader(this, getContext()).execute();
        }

    }

    @Override
    public void onCategoriesLoaded(List<CategoryNode> categories) {
        // The tree is stored before the detach check, so openProduct and onProductListLoaded always see
        // the latest tree.
        mProductCategories = categories;
        if (getActivity() == null) {
            return;
        }

        // Credits need both the backend flag and a full login. Without the login the credits panel
        // is hidden.
        if (BackendRegistry.getActiveBackend().isCreditsEnabled()) {
            if (MobileShopSession.isFullyLoggedIn(getContext())) {
                // Any credit load still pending from an earlier tree result is cancelled first.
                if (mCategoryTask != null) {
                    mCategoryTask.cancel(true);
                }

                if (getContext() != null) {
                    mCategoryTask = new LoadCreditsTask(
                            this, getContext().getApplicationContext()
                    ).execute();
                }
            } else {
                mCreditsPanel.setVisibility(View.GONE);
            }
        }
    }

    public void setTicketMetas(List<BaseTicketMeta> ticketMetas) {
        // The entries are copied into the existing list instead of keeping the caller's list. A
        // null argument makes addAll throw.
        mTicketMetas.clear();
        mTicketMetas.addAll(ticketMetas);
        updateTicketViews();
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // hide loading spinners at valid ticket list
        mSyncing = false;
        updateLoadingState("");
        // Downloads can change which valid ticket expires first, so the expiry timer is rebuilt.
        scheduleMidnightRefresh();
        loadTicketMetas();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ticket sync is forced and shows no transfer progress. mSwipeRefreshLayout is still
        // null here, and updateLoadingState checks for that.
        mSyncing = startSync(true, false);
        // The product sync starts at the same time. Its result is stored in mProductSyncing, which
        // updateLoadingState reads.
        mProductSyncing = TickeosLibraryInternal.startManifestSync(getActivity(), false, true);
        updateLoadingState("");

        // Lets onCreateOptionsMenu inflate the dashboard menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mTicketListPanel = view.findViewById(R.id.ticket_list_panel);
        mTicketListBackground = view.findViewById(R.id.ticket_list_panel_bg);

        mShowTicketListButton = view.findViewById(R.id.tickeos_show_ticketlist);
        // Every optional panel and button starts hidden. Later callbacks or onResume reveal each
        // one only when its data or backend flag allows it.
        mShowTicketListButton.setVisibility(View.GONE);

        mCreditsPanel = view.findViewById(R.id.credits_panel);
        mCreditsPanel.setVisibility(View.GONE);

        mTopSellerPanel = view.findViewById(R.id.personal_top_seller_panel);
        mTopSellerPanel.setVisibility(View.GONE);

        mAllProductsPanel = view.findViewById(R.id.all_products_panel);
        mAllProductsPanel.setVisibility(View.GONE);
        mEmptyProductListView = view.findViewById(R.id.empty_product_list);
        mEmptyProductListView.setVisibility(View.GONE);

        mWebviewProductsPanel = view.findViewById(R.id.webview_products_panel);
        mWebviewProductsPanel.setVisibility(View.GONE);

        mFavouritesPanel = view.findViewById(R.id.favourites_panel);
        mFavouritesPanel.setVisibility(View.GONE);

        // Unlike the other panels, the expired-tickets panel is left visible, since
        // updateTicketViews always fills it.
        mOldProductsPanel = view.findViewById(R.id.old_products_panel);

        mVoucherButton = view.findViewById(R.id.tickeos_dashboard_voucher_button);
        mVoucherButton.setVisibility(View.GONE);

        mJourneyPlannerButton = view.findViewById(R.id.tickeos_dashboard_journey_planner_button);
        mJourneyPlannerButton.setVisibility(View.GONE);

        // These progress bar fields are not declared in this class. They are assigned from this
        // layout so updateProgressBar can use them.
        mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = view.findViewById(R.id.progressbar_text);

        mLinkPanel = view.findViewById(R.id.dashboard_link_panel);

        mSwipeRefreshLayout = view.findViewById(R.id.dashboard_pull_to_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(UiHelper.getColor(getContext(), R.attr.tickeos_primary_color));

        setupLinkPanel();

        if (getContext() != null) {
            final TypedValue primaryColor = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.tickeos_primary_color, primaryColor, true);
            // The theme attribute resolved here replaces the color scheme set a few lines above.
            mSwipeRefreshLayout.setColorSchemeColors(primaryColor.data);
        }

        return view;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The dashboard can be shown without a logged-in user.
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending category-tree load started by loadProductList.
        if (mProductTask != null) {
            mProductTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The same cancel runs when only the view is torn down, since that load renders into views
        // of this layout.
        if (mProductTask != null) {
            mProductTask.cancel(true);
        }
    }

    @Override
    public void onProductSyncFailed(int error) {
        if (mEmptyProductListView != null) {
            mEmptyProductListView.setVisibility(View.VISIBLE);
        }

        // An empty list leaves only the headline block in the native panel, or in webview mode
        // just hides the empty view.
        renderProductList(new ArrayList<>());

        // Clearing the flag lets updateLoadingState stop the spinner once no ticket sync is
        // running either.
        mProductSyncing = false;
        updateLoadingState("");
    }

    @Override
    public void onProductSyncFinished() {
        if (mEmptyProductListView != null) {
            mEmptyProductListView.setVisibility(View.VISIBLE);
        }
        // The synced product data is read again through a fresh CategoryTreeLoadTask.
        loadProductList();

        mProductSyncing = false;
        updateLoadingState("");
    }

    @Override
    public void onRefresh() {
        // An unforced ticket sync with transfer progress. The return value is not needed because
        // startSync stores mSyncing itself when it starts a sync.
        startSync(false, true);
        mProductSyncing = TickeosLibraryInternal.startManifestSync(getActivity(), false, true);
        updateLoadingState("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The voucher text is set on every resume, before the backend check decides whether the
        // button is shown.
        mVoucherButton.setText(getContext().getString(R.string.button_product_voucher_button));
        // Reloads the tickets and redraws them on every resume, so expiry changes made while
        // paused show up.
        reloadProducts();
        updateTicketViews();

        // Buttons are only ever made visible here, so once shown they stay shown until the view is
        // recreated.
        if (BackendRegistry.getActiveBackend().isVoucherEnabled()) {
            mVoucherButton.setVisibility(View.VISIBLE);
            mVoucherButton.setOnClickListener(new ProductVoucherClickListener(this));
        }

        final Intent journeyPlannerIntent = TickeosLibraryInternal.getJourneyPlannerIntent();
        // The journey planner needs both the backend flag and an intent to launch.
        if (BackendRegistry.getActiveBackend().isJourneyPlannerEnabled() && journeyPlannerIntent != null) {
            mJourneyPlannerButton.setVisibility(View.VISIBLE);
            mJourneyPlannerButton.setOnClickListener(new ActivityLaunchClickListener(this));
        }

        if (BackendRegistry.getActiveBackend().isFavouritesEnabled()) {
            mFavouritesPanel.setVisibility(View.VISIBLE);
            // Clearing the panel first stops repeated resumes from stacking several favourites
            // entries.
            mFavouritesPanel.removeAllViews();
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            ViewGroup layoutBlockContent = createLayoutBlock(mFavouritesPanel, null, true);
            layoutBlockContent.setId(View.generateViewId());
            LinearLayout buttonLayout;
            buttonLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_productlist_category_row_button, layoutBlockContent, false);
            buttonLayout.setId(View.generateViewId());
            layoutBlockContent.addView(buttonLayout);
            TextView text = buttonLayout.findViewById(R.id.tickeos_product_list_entry_name);
            text.setText(getString(R.string.tickoes_dashboard_favourites));
            buttonLayout.setOnClickListener(new FavoriteListClickListener(this));
        }

        if (BackendRegistry.getActiveBackend().isWebviewProductsEnabled()) {
            mWebviewProductsPanel.setVisibility(View.VISIBLE);
            // Rebuilt on each resume like the favourites entry. The row divider is hidden for this
            // single entry.
            mWebviewProductsPanel.removeAllViews();
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            ViewGroup layoutBlockContent = createLayoutBlock(mWebviewProductsPanel, null, true);
            layoutBlockContent.setId(View.generateViewId());
            LinearLayout buttonLayout;
            buttonLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_productlist_category_row_button, layoutBlockContent, false);
            buttonLayout.setId(View.generateViewId());
            layoutBlockContent.addView(buttonLayout);
            TextView text = buttonLayout.findViewById(R.id.tickeos_product_list_entry_name);
            text.setText(getString(R.string.tickoes_dashboard_products_webview));
            View divider = buttonLayout.findViewById(R.id.tickeos_divider);
            divider.setVisibility(View.GONE);
            buttonLayout.setOnClickListener(new BrowserPurchaseClickListener(this));
        }

        // The cast requires the fragment's context to be an Activity.
        TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_dashboard));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flags are read again from the services because syncs may have started or ended while
        // stopped, when no listener was registered.
        mSyncing = TicketSyncService.isRunning(getContext());
        mProductSyncing = ManifestSyncService.isRunning(getContext());

        // Listeners are registered here and removed in onStop, so sync and download callbacks only
        // arrive between start and stop.
        TickeosLibrary.addLoginEventListener(this);
        TickeosLibraryInternal.addTicketSyncListener(this);
        TickeosLibraryInternal.addTicketDownloadListener(this);
        TickeosLibraryInternal.addProductSyncListener(this);

        if (mStartupTask != null) {
            mStartupTask.cancel(true);
        }

        if (getContext() != null) {
            // HasValidTicketTask is restarted on each start, after any pending instance is
            // cancelled.
            mStartupTask = new HasValidTicketTask(
                    this, getContext().getApplicationContext()
            ).execute();
        }

        updateLoadingState("");
    }

    @Override
    public void onStop() {
        TickeosLibrary.removeLoginEventListener(this);
        TickeosLibraryInternal.removeTicketSyncListener(this);
        TickeosLibraryInternal.removeTicketDownloadListener(this);
        TickeosLibraryInternal.removeProductSyncListener(this);

        // Only the ticket meta task is cancelled on stop. Its isRunning check in loadTicketMetas
        // lets a later call start a new one.
        if (mTicketMetaTask != null) {
            mTicketMetaTask.cancel(true);
        }

        super.onStop();
    }

    @Override
    public void onTicketDownloadFailed(String purchaseId, int errorCode) {
        // Only the first meta with a matching purchase id is marked and redrawn. With no match
        // nothing is redrawn, but the sync flag is still cleared.
        for (BaseTicketMeta ticketMeta : mTicketMetas) {
            if (!ticketMeta.getPurchaseId().equals(purchaseId)) {
                continue;
            }

            ticketMeta.setTemplate(false);
            ticketMeta.setLoading(false);
            ticketMeta.setDownloadError(true);
            updateTicketViews();

            break;
        }

        mSyncing = false;
        updateLoadingState("");
    }

    @Override
    public void onTicketDownloadFinished(String purchaseId) {
        // A null purchase id skips the single-ticket reload, but the shortcuts are still set up
        // again.
        if (purchaseId != null) {
            if (mTicketDownloadTask != null) {
                mTicketDownloadTask.cancel(true);
            }

            if (getContext() != null) {

                mTicketDownloadTask = new LoadTicketTask(
                        this, getContext().getApplicationContext(), purchaseId
                ).execute();
            }
        }

        ShortcutHelper.init(getContext());
    }

    @Override
    public void onTicketDownloadStarted(String purchaseId) {
        for (BaseTicketMeta ticketMeta : mTicketMetas) {
            if (!ticketMeta.getPurchaseId().equals(purchaseId)) {
                continue;
            }

            // Download state per meta: started gives loading without error or template, failure
            // gives error without loading, and onTicketMetaLoaded sets template without loading or
            // error.
            ticketMeta.setTemplate(false);
            ticketMeta.setLoading(true);
            ticketMeta.setDownloadError(false);
            updateTicketViews();

            break;
        }
    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> failedIds) {

    }

    @Override
    public void onTicketMetaDownloadFinished(List<String> availablePurchaseIds) {
        updateTicketViews();
    }

    @Override
    public void onTicketMetaDownloadStarted(int ticketCount) {

    }

    @Override
    public void onTicketMetaDownloadStopped() {
        // Reloads the tickets and redraws once meta downloads stop.
        reloadProducts();
        updateTicketViews();
    }

    @Override
    public void onTicketSyncFailed(de.rendavia.mticket.request.HttpResponseStatus status) {
        // A null status is only logged. The views and flags below are updated all the same.
        if (status == null) {
            LogCat.w(DashboardFragment.class.getSimpleName(), "onTicketSyncFailed status is null");
        }
        // The dialog cannot be cancelled, so only its button closes it, and that button's
        // SyncErrorDismissListener resets syncErrorShown.
        if (syncErrorShown) {
            final String headline = getActivity().getString(R.string.error_network_unreachable_title);
            final String content = getActivity().getString(R.string.error_network_sync_after_buy_tiemout_failed);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(headline);
            builder.setMessage(content);
            builder.setPositiveButton(R.string.dialog_set, new SyncErrorDismissListener(this));
            builder.setCancelable(false);

            builder.create().show();
            TrackingManager.getTracker().trackErrorEvent("global", getString(R.string.error_network_sync_after_buy_tiemout_failed));
        }

        // The views are redrawn and the ticket-sync flag cleared whether or not the dialog was
        // shown.
        updateTicketViews();
        mSyncing = false;
        updateLoadingState("");
    }

    @Override
    public void onTicketSyncFinished(boolean updateViews) {
        // A successful sync clears the error flag, so the next failure stays silent until the flag
        // is set again.
        syncErrorShown = false;

        // Tickets have changed, so update the views
        if (updateViews) {
            updateTicketViews();
        }

        mSyncing = false;
        updateLoadingState("");
        // After the sync, a ticket download starts when no other sync blocks it.
        triggerSyncIfNeeded();
    }

    @Override
    public void onUnexpiredTicketsLoaded(List<BaseTicketMeta> tickets) {
        // The show-all button appears only for two or more unexpired tickets. For example, 1
        // ticket hides it and 3 tickets show it.
        if (tickets.size() <= 1) {
            mShowTicketListButton.setVisibility(View.GONE);
        } else {
            mShowTicketListButton.setVisibility(View.VISIBLE);
            mShowTicketListButton.setOnClickListener(new ValidTicketsClickListener(this));
        }
    }

    @Override
    public void onUserLoggedIn() {
        if (getActivity() != null) {
            reloadProducts();
        }
    }

    @Override
    public void onUserLoggedOut() {
        if (getActivity() != null) {
            reloadProducts();
        }

        // Runs even when detached, because loadTicketMetas does its own context check.
        loadTicketMetas();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While a manifest sync runs, onProductSyncFinished loads the list when that sync ends.
        if (!ManifestSyncService.isRunning(getContext())) {
            loadProductList();
        }

        updateLoadingState("");
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_dashboard);
        getNavigationController().setNavigationEnabled(true);
        getNavigationController().setMenuEnabled();
        getNavigationController().refresh();
    }


    @Override
    public void onProductListLoaded(List<Product> creditProducts) {
        // With no credit products and no stored credits the panel is left untouched, hidden from
        // onCreateView or as last drawn.
        if (creditProducts.isEmpty() && mCredits.isEmpty()) {
            return;
        }

        // The credits block is rebuilt from scratch each time the product list arrives.
        mCreditsPanel.removeAllViews();
        final ViewGroup layoutBlockContent = createLayoutBlock(mCreditsPanel, getString(R.string.tickeos_option_customer_credit), true);

        LinearLayout productLayout;
        TextView name;
        TextView price;
        TextView description;

        // Rows come from mCredits, which onCreditsLoaded sets. creditProducts is used only to find each
        // credit's product.
        for (int i = 0; i < mCredits.size(); i++) {
            CreditItem credit = mCredits.get(i);

            Product attachedProduct = null;

            // No break: if several products share the identifier, the last one in the list is
            // attached.
            for (Product product : creditProducts) {
                if (product.getProductIdentifier().equals(credit.getProductIdentifier())) {
                    attachedProduct = product;
                }
            }

            productLayout = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_productlist_row, layoutBlockContent, false);
            productLayout.setId(View.generateViewId());
            layoutBlockContent.addView(productLayout);

            name = productLayout.findViewById(R.id.tickeos_product_list_entry_name);
            price = productLayout.findViewById(R.id.tickeos_product_list_entry_price);
            description = productLayout.findViewById(R.id.tickeos_product_list_entry_description);

            name.setText(credit.getName());
            price.setText(credit.getPrice());


            CharSequence desc = credit.getDescription();

            // Credits without a product identifier get neither a hint nor a click listener.
            if (credit.getProductIdentifier() != null) {
                // The not-purchasable hint appears when the credit's product was not returned or
                // is missing from the current category tree.
                if (attachedProduct == null || !CategoryTreeUtils.containsProduct(mProductCategories, attachedProduct.getProductIdentifier())) {
                    // add a hint to the description
                    String notPurchasableHint;
                    // The timetable hint is used only when the product exists and is timetable
                    // restricted. Otherwise the general hint is used.
                    if (attachedProduct == null || !attachedProduct.isTimetableRestricted()) {
                        notPurchasableHint = getContext().getText(R.string.tickeos_credit_notpurchasable_hint).toString();
                    } else {
                        notPurchasableHint = getContext().getText(R.string.tickeos_credit_notpurchasable_timetable_hint).toString();
                    }

                    SpannableString descriptionWithIcon = new SpannableString("(i) " + notPurchasableHint);

                    // use an icon as replacement for the initial placeholder "(i)"
                    Drawable infoIcon = ContextCompat.getDrawable(getContext(), R.drawable.tickeos_ic_badge_info);
                    int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.tickeos_text_badge_size);
                    // An ImageSpan drawable needs bounds to be drawn at a size. A 24 px dimension
                    // gives a 24 by 24 icon.
                    infoIcon.setBounds(0, 0, iconSize, iconSize);
                    final ImageSpan infoIconSpan = new ImageSpan(infoIcon);
                    // Span positions 0 to 3 cover exactly the three characters of "(i)". The
                    // following space stays as plain text.
                    descriptionWithIcon.setSpan(infoIconSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    desc = descriptionWithIcon;
                }

                productLayout.setOnClickListener(new ProductClickListener(this, attachedProduct));
            }

            // Empty or null descriptions hide the row's description view instead of leaving a
            // blank line.
            if (!StringHelper.isEmpty(desc)) {
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setText("");
                description.setVisibility(View.GONE);
            }
        }

        mCreditsPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreditsLoaded(List<CreditItem> creditItems) {
        // Only credits with a product identifier add to the id list. The product task still runs
        // when that list is empty, so onProductListLoaded can draw the credits.
        if (!creditItems.isEmpty()) {
            final ArrayList<ProductIdentifier> productIds = new ArrayList<>();

            for (CreditItem credit : creditItems) {
                if (credit.getProductIdentifier() != null) {
                    productIds.add(credit.getProductIdentifier());
                }
            }
            if (mCreditProductsTask != null) {
                mCreditProductsTask.cancel(true);
            }

            if (getContext() != null) {
                mCreditProductsTask = new LoadProductListTask(
                        this, getContext().getApplicationContext(), productIds
                ).execute();
            }

            // The caller's list itself is stored. onProductListLoaded builds its rows from it.
            this.mCredits = creditItems;
        } else {
            // An empty result hides the panel but leaves the old mCredits in place.
            mCreditsPanel.setVisibility(View.GONE);
        }
    }

    private void openLink(final View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target URL comes from a string resource and opens with ACTION_VIEW.
        intent.setData(Uri.parse(getString(R.string.tickeos_dashboard_link)));
        startActivity(intent);
    }


    // helper functions
    private ViewGroup createLayoutBlock(ViewGroup parent, CharSequence title, boolean isLegacy) {
        // isLegacy picks the backend's layout block name. Otherwise its default block name is
        // used.
        String prefix;
        if (isLegacy) {
            prefix = BackendRegistry.getActiveBackend().getLayoutBlockName();
        } else {
            prefix = BackendRegistry.getActiveBackend().getDefaultLayoutBlockName();
        }
        // The layout is resolved by name at runtime, in the package given by LocaleHelper.
        // getIdentifier returns 0 when no such layout exists.
        int blockResourceId = getResources().getIdentifier(prefix,
                "layout", LocaleHelper.getResourcePackage(getResources()));
        if (blockResourceId == 0) {
            // fallback to default branding resources
            blockResourceId = getResources().getIdentifier("tickeos_layoutblock_default",
                    "layout",
                    LocaleHelper.getResourcePackage(getResources()));
        }
        // A view in the parent with this id is reused. Callers clear the parent first, so in
        // practice a new block is inflated and added.
        View block = parent.findViewById(blockResourceId);
        if (block == null) {
            block = LayoutInflater.from(getContext()).inflate(blockResourceId, null, false);
            parent.addView(block);
        }
        // Callers add their rows to this inner area, not to the block itself.
        ViewGroup container = block.findViewById(R.id.tickeos_layoutblock_inflation_area);


        ViewGroup headline = block.findViewById(R.id.tickeos_layoutblock_headLine);
        if (title != null) {
            // The headline always uses the backend's legacy block name, whatever isLegacy was.
            prefix = BackendRegistry.getActiveBackend().getLayoutBlockName();
            int productResourceId = getResources().getIdentifier(prefix + "_headline",
                    "layout", LocaleHelper.getResourcePackage(getResources()));
            if (productResourceId == 0) {
                // fallback to default branding resources
                productResourceId = getResources().getIdentifier("tickeos_layoutblock_default_headline",
                        "layout",
                        LocaleHelper.getResourcePackage(getResources()));
            }

            // The headline view is looked up by its layout id. If it is missing, it is inflated
            // and inserted at index 0 so it comes before other headline children.
            AppCompatTextView textHeadline = headline.findViewById(productResourceId);
            if (textHeadline == null) {
                textHeadline = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(productResourceId, null, false);
                headline.addView(textHeadline, 0);
            }
            textHeadline.setText(title);
        }


        return container;
    }

    public void renderTopSellers(List<PersonalTopSellerItem> topSellers) {
        // An empty list hides the panel. A non-empty one rebuilds it, with one row for each top
        // seller.
        if (!topSellers.isEmpty()) {
            mTopSellerPanel.setVisibility(View.VISIBLE);
            mTopSellerPanel.removeAllViews();

            ViewGroup layoutBlockContent = createLayoutBlock(mTopSellerPanel, getString(R.string.tickeos_headline_personal_topseller), true);
            layoutBlockContent.setId(View.generateViewId());

            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            for (final PersonalTopSellerItem topSeller : topSellers) {
                LinearLayout productLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_productlist_row, layoutBlockContent, false);
                productLayout.setId(View.generateViewId());
                layoutBlockContent.addView(productLayout);

                TextView name = productLayout.findViewById(R.id.tickeos_product_list_entry_name);
                TextView description = productLayout.findViewById(R.id.tickeos_product_list_entry_description);
                TextView price = productLayout.findViewById(R.id.tickeos_product_list_entry_price);

                name.setText(topSeller.getName());

                if (topSeller.getDescription() != null && !topSeller.getDescription().isEmpty()) {
                    description.setText(topSeller.getDescription());
                } else {
                    description.setVisibility(View.GONE);
                }

                // Top seller rows never show a price.
                price.setVisibility(View.GONE);

                productLayout.setOnClickListener(new TopSellerClickListener(this, topSeller));
            }
        } else {
            mTopSellerPanel.setVisibility(View.GONE);
        }
    }

    private boolean startSync(boolean force, boolean showTransferProgress) {
        // With no context, no sync starts and false is returned.
        if (getContext() == null) {
            return false;
        }

        // Without a full login and without a forced refresh, nothing starts and the current
        // mSyncing is returned unchanged.
        if (!mForceRefresh && !MobileShopSession.isFullyLoggedIn(getContext())) {
            return mSyncing;
        }

        mSyncing = TickeosLibraryInternal.startTicketSync(getActivity(), force, false, showTransferProgress);
        updateLoadingState("");
        return mSyncing;
    }

    /**
     * Starts a ticket download unless a ticket sync is running whose result is not ignored.
     *
     * @return {@code true} if such a download was triggered
     */
    private boolean triggerSyncIfNeeded() {
        if (getActivity() == null) {
            return false;
        }

        // The download starts when no ticket sync runs, or when the running sync's result is
        // ignored.
        if (!TicketSyncService.isRunning(getActivity()) || TicketSyncService.isResultIgnored()) {
            return TickeosLibraryInternal.startTicketDownload(getActivity());
        }

        return false;
    }

    @Override
    public void onTimeChanged(long oldTime) {
        super.onTimeChanged(oldTime);
        // Only a resumed fragment refreshes, since onResume does the same work on return.
        if (isResumed()) {
            reloadProducts();
            updateTicketViews();
        }
    }

    @Override
    public void onProductsLoaded(List<CategoryNode> productList) {
        // Order: ticket metas, native list, a fresh category tree that chains into credits, then
        // the flag and the shortcut.
        loadTicketMetas();

        renderProductList(productList);

        new CategoryTreeLoader(this, getContext()).execute();
        mProductSyncing = false;
        updateLoadingState("");
        ShortcutHelper.publishProductShortcut(getContext());
    }

    @Override
    public void onSyncStarted() {
        // Marks the product sync as running, so the swipe spinner shows.
        mProductSyncing = true;
        updateLoadingState("");
    }


    private void updateLoadingState(String text) {

        // Either flag shows the progress bar. The swipe spinner is turned on only by a product
        // sync but turned off only when both flags are clear. Example: mSyncing true with
        // mProductSyncing false shows the bar and leaves the spinner as it was.
        if (mProductSyncing || mSyncing) {
            updateProgressBar(true, text);
            if (mSwipeRefreshLayout != null) {
                if (mProductSyncing) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        } else {
            updateProgressBar(false, text);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void loadProductList() {
        // The previous tree load is cancelled first, so only the newest result is rendered.
        if (mProductTask != null) {
            mProductTask.cancel(true);
        }

        if (getContext() != null) {
            mProductTask = new CategoryTreeLoadTask(
                    this, getContext().getApplicationContext()
            ).execute();
        }
    }

    public void onUserSessionChanged(boolean forceReload) {
        // Stored for startSync, so a forced reload can sync without a full login.
        mForceRefresh = forceReload;
        // Acts on a forced reload or any login, using isLoggedIn rather than the full-login check.
        if (forceReload || MobileShopSession.isLoggedIn(getContext())) {
            // A full forced sync runs when an error was flagged or a sync is due, and no ticket
            // sync is already running. Otherwise a download may start.
            if (getActivity() != null && (syncErrorShown || Clock.isSyncDue(getActivity().getApplicationContext())) && !TicketSyncService.isRunning(getActivity().getApplicationContext())) {
                startSync(true, true);
            } else {
                triggerSyncIfNeeded();
            }
            getNavigationController().refresh();
            scheduleMidnightRefresh();
        }
    }

    /**
     * Static helper for the click listeners. A product counts as purchasable when it appears in
     * the current category tree.
     */
    static void openProduct(DashboardFragment dashboardFragment, Product product) {
        boolean isProductPurchasable = CategoryTreeUtils.containsProduct(
                dashboardFragment.mProductCategories,
                product.getProductIdentifier()
        );
        ProductPurchaseHelper.showCreditPurchaseDialog(isProductPurchasable, product, (TickeosActivity) dashboardFragment.getActivity());
    }

    @Override
    public void onTicketMetaLoaded(BaseTicketMeta ticket) {
        String purchaseId = ticket.getPurchaseId();
        for (BaseTicketMeta ticketMeta : mTicketMetas) {
            if (!ticketMeta.getPurchaseId().equals(purchaseId)) {
                continue;
            }
            // Parameters and actions are copied only when the loaded ticket has them, so existing
            // values are kept otherwise.
            if (ticket.getParameters() != null) {
                ticketMeta.setParameters(ticket.getParameters());
            }
            if (ticket.getTicketActions() != null) {
                ticketMeta.setTicketActions(ticket.getTicketActions());
            }
            ticketMeta.setTemplate(true);
            ticketMeta.setLoading(false);
            ticketMeta.setDownloadError(false);
            // The ticket notification is shown only when the backend enables it, and only for the
            // matched meta.
            if (BackendRegistry.getActiveBackend().isTicketNotificationEnabled()) {
                TicketNotifier.getInstance(getActivity()).showTicket(ticketMeta);
            }

            break;
        }

        // The views are redrawn even when no meta matched.
        updateTicketViews();
        ShortcutHelper.init(getContext());
    }

    @Override
    public void showTransferInProgress() {
        if (getActivity() != null) {
            // Posted with runOnUiThread, so the progress bar changes on the main thread whichever
            // thread calls this.
            getActivity().runOnUiThread(new TransferProgressRunnable(this));
        }
    }

    @Override
    public void openReceiptFragment(ReceiptFragment fragment) {
        startFragment(fragment, "ReceiptFragment");
    }

    @Override
    public void openProductFragment(ProductFragment fragment) {
        getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ProductFragment", -1);
    }

    @Override
    public void openExternalProductFragment(ExternalProductFragment fragment) {
        getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ExternalProductFragment", -1);
    }

    @Override
    public void showTransferResult(String result, String error) {
        if (getActivity() != null) {
            // The runnable's constructor takes error before result, which matches the order passed
            // here.
            getActivity().runOnUiThread(new TransferResultRunnable(this, error, result));
        }
    }

    @Override
    protected String getPageName() {
        return "inline_dashboard";
    }

}
