/*
 * Shows the ticket product catalog as a category tree that the user drills into. The tree is
 * either loaded after a manifest sync or built from a catalog passed to the constructor. The full
 * tree is kept in categories, and categoryStack plus selectedCategory decide which level
 * showCategories puts into the adapter; pushCategory and onBackPressed change them and render
 * again. Loading runs through startProductSync, which may poll until a running manifest sync ends
 * before starting a CategoryTreeLoadTask that reports back through onProductsLoaded. Sync
 * listeners registered in onStart are removed in onStop, where a pending load is also cancelled.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeUtils;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.product.category_tree.app_models.ResourceIdentifier;
import de.rendavia.mticket.request.product.ProductCatalog;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.shortcut.ShortcutHelper;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.buttons.ThemeButton;

import app.galtador.ui.R;
import app.galtador.ui.Polling;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ProductListFragment extends BaseCartFragment implements SwipeRefreshLayout.OnRefreshListener, TickeosActivity.OnBackPressedListener, TickeosLibraryProductSyncEventListener, CategoryListener, ProductSyncCallback, ProductListCallback, CategoryCallback, ProductListHost {
    /**
     * Package-visible so that FadeOutAnimationListener and ShowLoadingRunnable can change these
     * views directly; all of them are bound in onCreateView and are null before it.
     */
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    AppCompatTextView headlineText;
    ImageView categoryImage;
    FrameLayout productsPanel;
    /**
     * The category whose children are listed, with null meaning the root level; showCategoryImage
     * sets it to a category and onBackPressed resets it to null.
     */
    private Category selectedCategory = null;
    private ProductListAdapter adapter;
    /**
     * The latest CategoryTreeLoadTask, cancelled before a new one starts and in onStop.
     */
    private AsyncTask<?, ?, ?> loadTask;
    /**
     * The catalog passed to the constructor. When set, the tree is built from it locally, and
     * refresh, sync-finished reloads and back navigation are bypassed.
     */
    private ProductCatalog productRequest = null;
    /**
     * The full unfiltered tree; showCategories narrows it on every call, so navigating never loads
     * it again.
     */
    private List<CategoryNode> categories;
    /**
     * Navigation path with the current category on top; push and pop act on the head, so iteration
     * runs from the current level back to the first.
     */
    private Deque<Category> categoryStack = new ArrayDeque<>();
    /**
     * Slide direction read by animateCategoryChange: true after a back press and on a start
     * without a category argument, false otherwise.
     */
    private boolean slideLeft = false;
    /**
     * Lets the last back press return to the root list instead of giving the press up;
     * pushCategory sets it while startedWithCategory is true.
     */
    private boolean backToRoot = false;
    /**
     * Set true in onCreateView only when there is no start category.
     */
    private boolean startedWithCategory = false;
    private TextView footerText;

    /**
     * This constructor with the loaded content needs to be invoked
     *
     * @param productRequest already loaded
     */
    public ProductListFragment(ProductCatalog productRequest) {
        this.productRequest = productRequest;
    }

    public ProductListFragment() {
    }

    /**
     * Joins the names on categoryStack from the first level to the current one. Iteration starts
     * at the top, so each name is inserted at the front: with A pushed and then B, B gives "B" and
     * A then gives "A - B". The flag first turns true after the first name and adds the separator
     * before every later one. An empty stack falls back to the selected category's name, or to an
     * empty title when nothing is selected.
     */
    private CharSequence buildTitle() {
        if (categoryStack.isEmpty()) {
            return selectedCategory == null ? "" : selectedCategory.getName();
        }
        StringBuilder builder = new StringBuilder();
        boolean first = false;
        for (Category category : categoryStack) {
            if (first) {
                builder.insert(0, " - ");
            }
            builder.insert(0, category.getName());
            first = true;
        }
        return builder.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sync events only arrive between this registration and its removal in onStop; the footer
        // shows whether a manifest sync is still running.
        TickeosLibraryInternal.addProductSyncListener((TickeosLibraryProductSyncEventListener) this);
        updateLastUpdatedText(getActivity() != null && ManifestSyncService.isRunning(getActivity()));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        TickeosLibraryInternal.removeProductSyncListener((TickeosLibraryProductSyncEventListener) this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getTracker().trackPageEvent(getActivity(), getString(R.string.tickeos_tracking_view_product_list));
    }

    /**
     * Receives the outcome of startProductSync's polling gate. A false value does nothing, and a
     * true value loads the tree directly, passing false so the running sync is not checked again.
     */
    private void requestSync(boolean start) {
        if (!start) {
            return;
        }
        startProductSync(false);
    }


    @Override
    public void onRefresh() {
        // Without a preset catalog a pull starts a new manifest sync; only when that start
        // succeeds are the listed categories cleared and the footer marked as in progress.
        if (productRequest == null) {
            if (TickeosLibraryInternal.startManifestSync(getActivity(), false, true)) {
                adapter.clearCategories();
                updateLastUpdatedText(true);
            }
            // The next category change slides from the right. One 200 ms AlphaAnimation is shared
            // by the three views, and its listener hides them as soon as it begins.
            setLoading(false);
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new FadeOutAnimationListener(this));
            categoryImage.startAnimation(fadeOut);
            productsPanel.startAnimation(fadeOut);
            headlineText.startAnimation(fadeOut);
        } else {
            // A preset catalog cannot be reloaded, so the pull only stops the spinner.
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onProductsLoaded(List<CategoryNode> categories) {
        // The whole tree is kept so that later pushes and back presses only filter it again.
        this.categories = categories;
        showCategories(categories);
        ShortcutHelper.publishProductShortcut(getContext());
    }

    @Override
    public void onSyncStarted() {
        int progressMessageRes = R.string.progress_productlist_load;

        if (getActivity() != null) {
            // Posting through runOnUiThread lets this callback arrive on any thread; nothing
            // happens while the fragment is detached.
            getActivity().runOnUiThread(new ShowLoadingRunnable(this, progressMessageRes));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.productlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "inline_dashboard";
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();

        // The title resource depends on whether a preset catalog was passed.
        if (productRequest == null) {
            getNavigationController().setTitle(R.string.headline_tickets);
        } else {
            getNavigationController().setTitle(R.string.headline_season_ticket_management_add);
        }

        getNavigationController().refresh();
    }


    /**
     * Starts loading the category tree, or first waits until a running manifest sync has ended
     *
     * @param request whether to wait for a running manifest sync first
     */
    private void startProductSync(boolean request) {
        // With request true and a sync running, a Timer polls ManifestSyncGate every 100 ms,
        // starting after 100 ms, and hands the outcome to requestSync; the timer is passed to the
        // task as well. Otherwise any previous load is cancelled before a new one starts. The new
        // task gets the application context, and nothing starts while the fragment has no context.
        if (request && getActivity() != null && ManifestSyncService.isRunning(getActivity())) {
            // Gate: poll until the manifest sync has ended
            PollingOwner callback = new ManifestSyncGate(this);
            PollingCallback gateListener = value -> requestSync(value);
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new PollingTimerTask(callback, new Polling.Counter(), 50, gateListener, timer), 100L, 100L);
        } else {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (getContext() != null) {
                loadTask = new CategoryTreeLoadTask(this, getContext().getApplicationContext()).execute();
            }
        }
    }

    /**
     * Only sets the slide direction, on the adapter and in slideLeft for animateCategoryChange; it
     * shows no progress.
     */
    private void setLoading(boolean slideLeft) {
        adapter.setSlideFromLeft(slideLeft);
        this.slideLeft = slideLeft;
    }

    /**
     * Renders the level under selectedCategory, or the root when nothing is selected. An empty
     * level while a manifest sync runs shows sync progress instead of an empty list. A filled
     * level hides progress, animates, and fills the adapter, panel and headline. A null level, or
     * an empty one with no sync running, only hides progress.
     */
    private void showCategories(List<CategoryNode> categories) {
        // select subtree if needed
        if (selectedCategory != null) {
            // A null result from the lookup falls through to the last branch below.
            categories = CategoryTreeUtils.findCategoryChildren(categories, selectedCategory.getIdentifier());
        }

        if (categories != null && categories.isEmpty() && mActivity != null && ManifestSyncService.isRunning(mActivity)) {
            int progressMessageRes = R.string.progress_productlist_sync;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new ShowLoadingRunnable(this, progressMessageRes));
            }
        } else if (categories != null && !categories.isEmpty()) {
            hideLoading();
            animateCategoryChange();
            if (adapter != null) {
                adapter.setCategories(categories);
            }
            if (productsPanel != null) {
                productsPanel.setVisibility(View.VISIBLE);
            }
            if (headlineText != null && !categories.isEmpty()) {
                headlineText.setVisibility(View.VISIBLE);
                headlineText.setText(buildTitle());
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Slides the category image and products panel in only when the selected category has an image
     * resource and all three views are bound. One loaded Animation drives both views so they move
     * together.
     */
    private void animateCategoryChange() {
        if (selectedCategory == null) {
            return;
        }
        ResourceIdentifier resourceIdentifier = selectedCategory.getResourceIdentifier();
        if (resourceIdentifier == null || !resourceIdentifier.isImage() || categoryImage == null || headlineText == null || productsPanel == null) {
            return;
        }
        categoryImage.setVisibility(View.VISIBLE);
        headlineText.setText(buildTitle());
        Animation animation;
        if (slideLeft) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.list_element_slide_in_left);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.list_element_slide_in_right);
        }
        categoryImage.startAnimation(animation);
        productsPanel.startAnimation(animation);
    }

    /**
     * The counterpart of ShowLoadingRunnable: it clears the progress bar, shows the list again and
     * stops the pull-to-refresh spinner.
     */
    private void hideLoading() {
        updateProgressBar(false, "");
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (productRequest != null) {
            return false;
        }
        setLoading(true);
        if (!categoryStack.isEmpty()) {
            categoryStack.pop();
        }
        if (categoryStack.isEmpty()) {
            if (backToRoot) {
                backToRoot = false;
                selectedCategory = null;
                showCategories(categories);
                return true;
            } else {
                return false;
            }
        } else {
            showCategoryImage(categoryStack.peek());
            showCategories(categories);
            return true;
        }
    }

    /**
     * With leaveCategory true it stops intercepting back presses and leaves the stack untouched.
     * Otherwise the category is selected, pushed and its children shown, sliding from the right.
     * While startedWithCategory is true, every push sets backToRoot.
     */
    public void pushCategory(Category category, boolean leaveCategory) {
        setLoading(false);
        if (startedWithCategory) {
            backToRoot = true;
        }
        if (leaveCategory) {
            mActivity.unsetLocalOnBackPressedListener(this);
        } else {
            showCategoryImage(category);
            categoryStack.push(category);
            showCategories(categories);
        }
    }

    @Override
    public void onProductSyncFailed(int errorCode) {
        updateLastUpdatedText(false);
        hideLoading();
    }

    @Override
    public void onProductSyncFinished() {
        updateLastUpdatedText(false);
        // Loads the tree without the sync gate; a preset catalog is never replaced by synced data.
        if (productRequest == null) {
            startProductSync(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final int layout = R.layout.fragment_productlist;
        View view = inflater.inflate(layout, container, false);

        mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = view.findViewById(R.id.progressbar_text);

        swipeRefresh = view.findViewById(R.id.tickeos_swipe_to_refresh_productlist_layout);
        footerText = view.findViewById(R.id.tickeos_listview_footer);
        categoryImage = view.findViewById(R.id.category_image_resource_view);

        boolean triggeredFromStartAt = false;
        ThemeButton voucherButton = view.findViewById(R.id.tickeos_product_voucher_button);

        // A start category arrives as JSON under the PRODUCT_CATEGORY key. It is pushed only while
        // the stack is empty, so a recreated view keeps the path already navigated. Entering this
        // branch also makes the first slide come from the right through setLoading below.
        Bundle args = getArguments();
        Category startCategory = selectedCategory;
        String startCategoryArgument;
        if (args != null && (startCategoryArgument = args.getString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", "")) != null && categoryStack.isEmpty()) {
            startCategory = GsonProvider.getGson().fromJson(startCategoryArgument, Category.class);
            if (startCategory != null) {
                categoryStack.push(startCategory);
            }
            triggeredFromStartAt = true;
        }

        // The voucher button is offered only when the active backend enables vouchers and does not
        // hide the button.
        if (!BackendRegistry.getActiveBackend().isVoucherEnabled() || BackendRegistry.getActiveBackend().isVoucherButtonHidden()) {
            voucherButton.setVisibility(View.GONE);
        } else {
            voucherButton.setVisibility(View.VISIBLE);
            voucherButton.setOnClickListener(new VoucherButtonListener(this));
        }
        // The list is created in code and placed into the backend's layout block below.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        productsPanel = view.findViewById(R.id.all_products_panel);
        CharSequence headlineText = buildTitle();
        // getIdentifier returns 0 for an unknown name, so a backend without its own layout block
        // gets the default block. The headline layout with the _headline suffix falls back the
        // same way.
        String backendLayout = BackendRegistry.getActiveBackend().getLayoutBlockName();
        int layoutId = getResources().getIdentifier(backendLayout, "layout", LocaleHelper.getResourcePackage(getResources()));
        if (layoutId == 0) {
            layoutId = getResources().getIdentifier("tickeos_layoutblock_default", "layout", LocaleHelper.getResourcePackage(getResources()));
        }
        // The layout id is also looked up as a view id inside productsPanel, so an existing block
        // is reused instead of added a second time.
        ViewGroup layoutView = productsPanel.findViewById(layoutId);
        if (layoutView == null) {
            layoutView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutId, null, false);
            productsPanel.addView(layoutView);
        }
        ViewGroup layoutBlockInflationArea = layoutView.findViewById(R.id.tickeos_layoutblock_inflation_area);
        ViewGroup layoutBlockHeadline = layoutView.findViewById(R.id.tickeos_layoutblock_headLine);

        String backendHeadlineLayout = (BackendRegistry.getActiveBackend().getLayoutBlockName() + "_headline");
        int headlineLayoutId = getResources().getIdentifier(backendHeadlineLayout, "layout", LocaleHelper.getResourcePackage(getResources()));
        if (headlineLayoutId == 0) {
            headlineLayoutId = getResources().getIdentifier("tickeos_layoutblock_default_headline", "layout", LocaleHelper.getResourcePackage(getResources()));
        }
        // The headline view is found or inflated the same way and inserted first in the headline
        // area.
        this.headlineText = layoutBlockHeadline.findViewById(headlineLayoutId);
        if (this.headlineText == null) {
            this.headlineText = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(headlineLayoutId, null, false);
            layoutBlockHeadline.addView(this.headlineText, 0);
        }
        // The field stays hidden until showCategories has content. The local headlineText shadows
        // it and holds the title built from a start category, which is set only when it has
        // printable characters.
        this.headlineText.setVisibility(View.GONE);
        if (headlineText != null && TextUtils.isGraphic(headlineText)) {
            this.headlineText.setText(headlineText);
        }
        layoutBlockInflationArea.addView(recyclerView);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(UiHelper.getColor(getContext(), R.color.tickeos_primary_color));

        adapter = new ProductListAdapter(this, this);

        setLoading(!triggeredFromStartAt);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Removed again by pushCategory when called with leaveCategory true.
        mActivity.setLocalOnBackPressedListener(this);

        // Without a preset catalog the load first waits for any running manifest sync.
        if (productRequest == null) {
            startProductSync(true);
        } else {
            // The categories are parsed back from JSON into new objects apart from productRequest.
            // Products are then attached, and the tree is filtered against the current time before
            // it is shown.
            String categoryJson = productRequest.categoriesToJson();
            ProductCatalog catalogToWorkOn = GsonProvider.getGson().fromJson(categoryJson, ProductCatalog.class);
            List<CategoryNode> filtered = CategoryTreeUtils.filterByTime(
                    CategoryTreeUtils.attachProducts(catalogToWorkOn.getCategories(), productRequest.getProducts()),
                    Clock.now());
            categories = filtered;
            showCategories(filtered);
        }

        // A start category is shown at once with its image; otherwise startedWithCategory is set
        // so that later pushes set backToRoot.
        if (startCategory != null) {
            showCategoryImage(startCategory);
            animateCategoryChange();
        } else {
            startedWithCategory = true;
        }
        return view;
    }

    /**
     * Updates the progress bar and footer, doing nothing unless the fragment is visible.
     */
    private void updateLastUpdatedText(boolean isInProgress) {
        if (!isVisible()) {
            return;
        }
        updateProgressBar(isInProgress, "");
        TextView footerText = this.footerText;
        Calendar cal = Calendar.getInstance();
        String message;
        if (getActivity() != null) {
            // A negative result is shown as never updated.
            long timeStamp = TickeosLibrary.getLastProductSyncDate(getActivity().getApplicationContext());
            if (timeStamp >= 0) {
                cal.setTimeInMillis(timeStamp);
                // Formats day.month.four-digit year followed by 24-hour hours:minutes, with all
                // four conversions reading the same Calendar.
                message = getResources().getString(R.string.last_updated_at) + String.format(Locale.getDefault(), " %td.%tm.%tY %tR", cal, cal, cal, cal);
            } else {
                message = getResources().getString(R.string.never_updated);
            }
        } else {
            message = getResources().getString(R.string.never_updated);
        }

        footerText.setText(message);
    }

    /**
     * The category is selected before the view check, so the selection changes even when no view
     * is bound. Without an image the view is hidden. With one, only the drawable is set here, and
     * animateCategoryChange makes it visible.
     */
    private void showCategoryImage(Category selectedCategory) {
        this.selectedCategory = selectedCategory;
        ResourceIdentifier resourceIdentifier = selectedCategory.getResourceIdentifier();
        if (categoryImage == null) {
            return;
        }
        if (resourceIdentifier == null || !resourceIdentifier.isImage()) {
            categoryImage.setVisibility(View.GONE);
        } else {
            categoryImage.setImageDrawable(TickeosLibraryInternal.loadResourceDrawable(getContext(), resourceIdentifier.getPath()));
        }
    }

}
