package de.rendavia.mticket.buyticket.productlist;

import android.view.View;

/**
 * Forwards a category row click, with the node captured at bind time, to the adapter. The listener
 * must be a ProductListAdapter. The view holder argument is not kept.
 */
class CategoryClickListener implements View.OnClickListener {

    final de.rendavia.mticket.buyticket.productlist.CategoryItemListener listener;
    final de.rendavia.mticket.model.product.category_tree.CategoryNode node;

    CategoryClickListener(de.rendavia.mticket.buyticket.productlist.ProductListAdapter.CategoryViewHolder viewHolder, de.rendavia.mticket.buyticket.productlist.CategoryItemListener listener, de.rendavia.mticket.model.product.category_tree.CategoryNode node) {
        this.listener = listener;
        this.node = node;
    }

    @Override
    public void onClick(View v) {
        ((ProductListAdapter) listener).onCategoryItemClicked(node);
    }
}
