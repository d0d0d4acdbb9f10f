/*
 * RecyclerView adapter for one level of the category tree. Each CategoryNode becomes a category
 * row, a product row or an empty row, as chosen by getItemViewType and built in
 * onCreateViewHolder. Each holder implements RowBinder, fills its views from the node and installs
 * a click listener that reports back to this adapter as the CategoryItemListener.
 * onCategoryItemClicked then tells the host fragment to push a category or to open a product. The
 * slideFromLeft flag chooses the entry animation for bound rows and is cleared on every click.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.product.ProductClickHandler;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.category_tree.CategoryGroup;
import de.rendavia.mticket.model.product.category_tree.CategoryNode;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;

import app.galtador.ui.R;

import java.util.Collections;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CategoryItemListener {

    /**
     * Cast to ProductListFragment when a row is clicked, so it must be one.
     */
    private CategoryCallback callback;
    /**
     * Null until setCategories runs; getItemCount treats null as zero rows.
     */
    private List<CategoryNode> categories;
    /**
     * Also cast to ProductListFragment on product clicks, for its activity and string resources.
     */
    private final ProductListHost fragment;

    /**
     * true plays the left slide-in animation for bound rows, false the right one.
     */
    private boolean slideFromLeft = false;

    ProductListAdapter(ProductListHost fragment, CategoryCallback callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }

    void setSlideFromLeft(boolean slideFromLeft) {
        this.slideFromLeft = slideFromLeft;
    }

    @Override
    public int getItemCount() {
        return (categories != null) ? categories.size() : 0;
    }

    /**
     * Maps the node class to a view type: 1 for CategoryGroup, 0 for ProductLeaf and -1 for
     * anything else, which onCreateViewHolder renders as an empty row.
     */
    @Override
    public int getItemViewType(int position) {
        CategoryNode catItem = categories.get(position);
        if (catItem instanceof CategoryGroup) return 1;
        if (catItem instanceof ProductLeaf) return 0;
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryNode catItem = categories.get(position);

        // All three holders built in onCreateViewHolder implement RowBinder; EmptyViewHolder binds
        // nothing.
        if (viewHolder instanceof RowBinder) {
            ((RowBinder) viewHolder).bind(this, catItem);
        }

        View v = viewHolder.itemView;
        // The animation runs on every bind, including rows that are rebound while scrolling.
        if (slideFromLeft) {
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.list_element_slide_in_left);
            v.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.list_element_slide_in_right);
            v.startAnimation(animation);
        }
        // With 4 rows, position 3 gets an invisible divider and positions 0 to 2 get a visible
        // one; INVISIBLE keeps the divider's space, unlike GONE.
        if ((getItemCount() - 1 == position) && viewHolder.itemView.findViewById(R.id.tickeos_divider) != null) {
            viewHolder.itemView.findViewById(R.id.tickeos_divider).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemView.findViewById(R.id.tickeos_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            // The product row layout is looked up by name at run time in the app's own package
            // rather than through a compiled resource id.
            View catView = inflater.inflate(parent.getResources().getIdentifier(
                    "fragment_productlist_row", "layout",
                    parent.getContext().getPackageName()), parent, false);
            viewHolder = new ProductViewHolder(catView);
        } else if (viewType == 1) {
            View catView = inflater.inflate(R.layout.fragment_productlist_category_row_button, parent, false);
            viewHolder = new CategoryViewHolder(catView);
        } else {
            View catView = inflater.inflate(R.layout.empty_layout, parent, false);
            viewHolder = new EmptyViewHolder(catView);
        }

        return viewHolder;
    }


    /**
     * Stores the given list by reference and redraws every row.
     */
    void setCategories(List<CategoryNode> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * A present list is emptied in place, which also empties the caller's list object passed to
     * setCategories; otherwise an immutable empty list is installed.
     */
    void clearCategories() {
        if (categories != null) categories.clear();
        else categories = Collections.emptyList();
        notifyDataSetChanged();
    }

    /**
     * Every click resets the animation to the right-hand slide for the next bind. A category
     * pushes that category with false. A product pushes null with true and then opens the product,
     * but only while the host still has an activity.
     */
    public void onCategoryItemClicked(CategoryNode item) {
        slideFromLeft = false;
        if (item instanceof CategoryGroup) {
            ((ProductListFragment) callback).pushCategory(((CategoryGroup) item).getCategory(), false);
        } else if (item instanceof ProductLeaf) {
            ((ProductListFragment) callback).pushCategory(null, true);
            Fragment hostFragment = (ProductListFragment) fragment;
            TickeosActivity activity = (TickeosActivity) hostFragment.getActivity();
            // the host may already be detached from its activity
            if (activity != null) {
                String trackingLabel = hostFragment.getString(R.string.tickeos_tracking_product_list_listitem_product);
                ProductClickHandler.handleProductClick(((ProductLeaf) item).getBaseProduct(), null, null, activity, trackingLabel);
            }
        }
    }


    /**
     * Binds only CategoryGroup nodes; getItemViewType sends only those to this holder, so the cast
     * in bind holds.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements RowBinder {

        private View itemView;
        private TextView nameView;
        private TextView descriptionView;

        CategoryViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.nameView = v.findViewById(R.id.tickeos_product_list_entry_name);
            this.descriptionView = v.findViewById(R.id.tickeos_category_discription_text);
        }

        @Override
        public void bind(final CategoryItemListener listener, final CategoryNode item) {
            final Category category = ((CategoryGroup) item).getCategory();
            nameView.setText(category.getName());
            // The description is hidden when it is null or empty, so only the name shows.
            if (category.getDescription() != null && !category.getDescription().equals("")) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(category.getDescription());
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            // A new listener on each bind ties the recycled view to the node it shows now.
            itemView.setOnClickListener(new CategoryClickListener(this, listener, item));
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder implements RowBinder {

        View itemView;

        TextView nameView;
        TextView descriptionView;
        TextView priceView;

        ProductViewHolder(View v) {
            super(v);
            this.itemView = v;
            nameView = v.findViewById(R.id.tickeos_product_list_entry_name);
            descriptionView = v.findViewById(R.id.tickeos_product_list_entry_description);
            priceView = v.findViewById(R.id.tickeos_product_list_entry_price);
        }

        @Override
        public void bind(final CategoryItemListener listener, final CategoryNode item) {

            // These defaults leave the row with blank text when the leaf has no product.
            String nameValue = "";
            String descValue = "";
            String priceValue = "";

            ProductLeaf leaf = ((ProductLeaf) item);
            Product product = leaf.getBaseProduct();
            if (product != null) {
                Product product1 = leaf.getBaseProduct();
                nameValue = product1.getName();
                descValue = product1.getDescription();

                // The price is shown only when the active backend supports prices and both the
                // price and the currency are set; otherwise the price view is cleared and hidden.
                if (BackendRegistry.getActiveBackend().supportsProductPrices() && product1.getPrice() != null && product1.getCurrency() != null) {
                    String priceString = PriceFormatter.format(product1.getPrice(), product1.getCurrency());
                    // The formatted price is passed as the argument of the
                    // tickeos_product_price_starting string.
                    priceValue = itemView.getContext().getString(R.string.tickeos_product_price_starting, priceString);
                    priceView.setVisibility(View.VISIBLE);
                } else {
                    priceView.setText("");
                    priceView.setVisibility(View.GONE);
                }

            } else {
                // Only logged; the row is still shown, with empty name and price.
                LogCat.e("ProductListRecyclerViewAdapter.ProductViewHolder", "There ain't no content without a matching product identifier. Compare product_identifier of categories part in ProductResponse and identifier of products part in ProductResponse.");
            }

            nameView.setText(nameValue);
            // TextUtils.isGraphic is false for empty or whitespace-only text, so such descriptions
            // are hidden just like null ones.
            if (descValue != null && TextUtils.isGraphic(descValue)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(descValue);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            priceView.setText(priceValue);

            itemView.setOnClickListener(new ProductClickListener(this, listener, item));

        }
    }

    /**
     * Row for node types other than CategoryGroup and ProductLeaf: it shows empty_layout and binds
     * nothing.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder implements RowBinder {

        EmptyViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(final CategoryItemListener listener, final CategoryNode item) {
        }
    }

    /**
     * Lets onBindViewHolder fill any holder without knowing its concrete type.
     */
    interface RowBinder {
        void bind(CategoryItemListener listener, CategoryNode item);
    }
}
