/*
 * Shows the user's saved favorites in a draggable list and lets the user open, delete, rename and
 * reorder them. When the view is created, a ProductListLoadTask reads all favorites and calls
 * showProducts, which hands the shared products list to a new adapter and to the list view.
 * Dragging a row onto the delete or rename action opens a dialog whose listeners edit products,
 * notify the adapter and start background database tasks. Each kind of task is kept in its own
 * field, and starting a new one cancels the previous one of that kind. Tasks receive the
 * application context rather than the fragment.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galtador.ui.R;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.buyticket.dashboard.LoadProductTask;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductClickHandler;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.ticket.action.ProductTicketAction;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.draggablelistview.DragHoverListener;
import de.rendavia.mticket.view.draggablelistview.DraggableListView;
import de.rendavia.mticket.view.draggablelistview.DropListener;

import java.util.ArrayList;

public class FavoriteListFragment extends BaseCartFragment implements AdapterView.OnItemClickListener, LoadProductTask.ProductLoadedListener, ProductListListener, DragHoverListener, DropListener {
    private ViewGroup actionsView;
    /**
     * Package-visible so DeleteProductListener and RenameProductListener can redraw it; stays null
     * until showProducts runs.
     */
    FavoriteListAdapter adapter;
    private DraggableListView<FavoriteItem> listView;
    /**
     * One field per task kind; starting a task of a kind first calls cancel(true) on the one
     * stored here.
     */
    private AsyncTask<FavoriteItem, ?, ?> deleteTask;
    private AsyncTask<Void, Void, Product> detailsTask;
    private AsyncTask<?, ?, ?> loadTask;
    /**
     * The favorite whose details detailsTask is loading; onProductLoaded passes it on together
     * with the loaded Product.
     */
    private FavoriteItem selectedProduct;
    /**
     * Also assigned to listView.items in showProducts; the dialog listeners remove and replace
     * entries in it in place.
     */
    ArrayList<FavoriteItem> products;
    private AsyncTask<FavoriteItem, ?, ?> renameTask;
    private AsyncTask<ArrayList<FavoriteItem>, ?, ?> reorderTask;

    /**
     * Called from DeleteProductListener with the fragment passed in explicitly.
     */
    static void startDelete(FavoriteListFragment fragment, FavoriteItem product) {
        if (fragment.deleteTask != null) {
            fragment.deleteTask.cancel(true);
        }
        // getContext() is null once the fragment is detached; then no new task starts, although
        // the earlier one has already been cancelled.
        if (fragment.getContext() != null) {
            fragment.deleteTask = new ProductDeleteTask(fragment.getContext().getApplicationContext()).execute(new FavoriteItem[]{product});
        }
    }

    /**
     * Same pattern as startDelete; RenameProductListener calls it after setting the new name on
     * the item.
     */
    static void startRename(FavoriteListFragment fragment, FavoriteItem product) {
        if (fragment.renameTask != null) {
            fragment.renameTask.cancel(true);
        }
        if (fragment.getContext() != null) {
            fragment.renameTask = new ProductUpdateTask(fragment.getContext().getApplicationContext()).execute(new FavoriteItem[]{product});
        }
    }

    /**
     * Copies the adapter's rows into a new list in display order and hands that copy to
     * ProductListUpdateTask. For example, rows A, B, C after dragging C to the top give the order
     * [C, A, B].
     */
    final void persistOrder() {
        int size = this.listView.getAdapter().getCount();
        ArrayList<FavoriteItem> order = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            order.add(i, (FavoriteItem) this.listView.getAdapter().getItem(i));
        }
        // An earlier order task that is still pending is cancelled, so after a quick series of
        // drags the task started last carries the latest order.
        if (this.reorderTask != null) {
            this.reorderTask.cancel(true);
        }
        if (getContext() != null) {
            this.reorderTask = new ProductListUpdateTask(getContext().getApplicationContext()).execute(new ArrayList[]{order});
        }
    }

    /**
     * Reorder callback: saves the new row order as soon as it changes.
     */
    public void onOrderChanged() {
        persistOrder();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.favoritetlist, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a RelativeLayout or this cast throws.
        View root = (RelativeLayout) inflater.inflate(R.layout.fragment_favoritelist, container, false);
        this.listView = root.findViewById(R.id.tickeos_favorite_listview);
        // The list shows this view while it has no rows, for example before showProducts has run.
        this.listView.setEmptyView(root.findViewById(R.id.tickeos_empty_view));
        this.actionsView = root.findViewById(R.id.tickeos_listview_actions);
        // Every view creation cancels an earlier load and starts a fresh read of all favorites;
        // the list is filled later in showProducts.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        if (getContext() != null) {
            this.loadTask = new ProductListLoadTask(this, getContext().getApplicationContext()).execute(new Void[0]);
        }
        return root;
    }

    /**
     * Items of an external product open directly in ExternalProductFragment. Others load
     * product details first and are handled in onProductLoaded.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ExternalProductFragment sub;
        FavoriteItem item = (FavoriteItem) this.adapter.getItem(i);
        // Comparing with the literal first keeps a null type from throwing; a null type takes the
        // details-loading branch.
        if ("external".equals(item.getProductIdentifier().getType())) {
            sub = new ExternalProductFragment();
            sub.setTicketAction((ProductTicketAction) item.getTicketAction());
            getEosFragmentManager().addFragment(sub, null, 0, null, true, "ExternalProductFragment", -1);
        } else {
            FavoriteItem selected = (FavoriteItem) this.adapter.getItem(i);
            if (this.detailsTask != null) {
                this.detailsTask.cancel(true);
            }
            // Stored before the task starts so onProductLoaded can pair the loaded Product with
            // the favorite it came from.
            this.selectedProduct = selected;
            this.detailsTask = new LoadProductTask(this, getContext(), selected.getProductIdentifier()).execute(new Void[0]);
        }
    }

    public void onResume() {
        super.onResume();
        // getContext() is cast to Activity for the tracker, and a page event is recorded on every
        // resume.
        TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_favorite_list));
    }

    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().refresh();
    }

    /**
     * Highlights an action view while a dragged row hovers over it. The left compound icon gets a
     * fixed multiply color filter and the text switches to another color; when over is false, the
     * filter is cleared and the description color comes back.
     */
    public void updateDragHover(View view, boolean over) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Drawable icon = text.getCompoundDrawables()[0];
            if (icon != null) {
                if (over) {
                    icon.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
                } else {
                    icon.clearColorFilter();
                }
            }
            text.setTextColor(UiHelper.getColor(getActivity(), over ? 16842806 : R.attr.tickeos_text_color_description));
            // Puts the modified icon back as the left drawable and keeps no top, right or bottom
            // drawable.
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return;
        }
        // Any view other than a TextView is only logged, and its look is not changed.
        LogCat.e("FavoriteListFragment", "updateDragHover: invalid view: " + view);
    }

    /**
     * Called when a dragged row is dropped on an action view; index is that row's position in
     * products. Both branches skip an index outside 0..size-1 and a null item before building a
     * dialog. A null view does nothing, and an unknown id is only logged.
     */
    public void onDropped(View view, int index) {
        if (view != null) {
            int id = view.getId();
            FavoriteItem item;
            AlertDialog.Builder alertDialog;
            if (id == R.id.tickeos_listview_action_delete) {
                if (index >= 0 && index < this.products.size()) {
                    item = (FavoriteItem) this.products.get(index);
                    if (item != null) {
                        alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setMessage(String.format(this.mActivity.getResources().getString(R.string.fav_prod_delete_confirm), new Object[]{item.getName()}));
                        // The favorite is deleted only when this button is pressed, through
                        // DeleteProductListener; the cancel button has no listener and just closes
                        // the dialog.
                        alertDialog.setPositiveButton(getActivity().getString(R.string.dialog_set), new DeleteProductListener(this, item));
                        alertDialog.setNegativeButton(getActivity().getString(R.string.dialog_cancel), null);
                        alertDialog.create().show();
                    }
                }
            } else if (id == R.id.tickeos_listview_action_rename) {
                if (index >= 0 && index < this.products.size()) {
                    item = (FavoriteItem) this.products.get(index);
                    if (item != null) {
                        EditText editText = new EditText(getActivity());
                        // The field starts out with the current name, so pressing the set button
                        // without editing keeps it.
                        editText.setText(item.getName());
                        alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(getActivity().getString(R.string.fav_prod_rename_title));
                        alertDialog.setMessage(getActivity().getString(R.string.fav_prod_rename_text));
                        alertDialog.setView(editText);
                        // The EditText and index are passed on so the listener can read the new
                        // name and replace the row at that same position.
                        alertDialog.setPositiveButton(getActivity().getString(R.string.dialog_set), new RenameProductListener(this, item, editText, index));
                        alertDialog.setNegativeButton(getActivity().getString(R.string.dialog_cancel), null);
                        Dialog dialog = alertDialog.create();
                        // Once the text field gains focus inside the dialog, the keyboard is
                        // forced to stay visible.
                        editText.setOnFocusChangeListener(new SoftInputFocusListener(this, dialog));
                        dialog.show();
                        UiHelper.showKeyboard(editText);
                    }
                }
            } else {
                LogCat.w("FavoriteListFragment", "onDropped: unknown view: " + id);
            }
        }
    }

    /**
     * Called by ProductListLoadTask with all favorites, and skipped when the fragment is detached.
     * Builds a new adapter on each call and installs the click, action and drop listeners on the
     * list view.
     */
    public void showProducts(ArrayList<FavoriteItem> products) {
        if (getContext() != null) {
            this.products = products;
            this.adapter = new FavoriteListAdapter(getContext(), this.products);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
            // The list view gets the same list reference the fragment keeps in products.
            this.listView.items = this.products;
            this.listView.setActions(this.actionsView, this);
            this.listView.setDropListener(this);
        }
    }

    /**
     * Result of the LoadProductTask started in onItemClick; a null product is ignored.
     */
    public void onProductLoaded(Product product) {
        if (product != null) {
            ProductClickHandler.handleProductClick(product, this.selectedProduct, null, this.mActivity, null);
        }
    }

    public boolean isAuthenticationRequired() {
        return false;
    }
}
