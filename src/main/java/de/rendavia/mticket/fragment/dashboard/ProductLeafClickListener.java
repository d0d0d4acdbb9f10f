/*
 * Click handler for one product row on the dashboard. It is built with the fragment and the row's
 * ProductLeaf. On a tap it takes the host activity and a dashboard tracking key, then hands the
 * leaf's base product to ProductClickHandler.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.buyticket.product.ProductClickHandler;
import de.rendavia.mticket.model.product.category_tree.ProductLeaf;

import app.galtador.ui.R;

/**
 * Passes the tapped product's base product to ProductClickHandler, which decides what to open.
 */
class ProductLeafClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    final ProductLeaf categoryItem;

    ProductLeafClickListener(DashboardFragment fragment, ProductLeaf categoryItem) {
        this.fragment = fragment;
        this.categoryItem = categoryItem;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the host activity to be a TickeosActivity. getActivity returns null
        // once the fragment is detached.
        TickeosActivity activity = (TickeosActivity) fragment.getActivity();
        // Clicks after the fragment has been detached are ignored, since there is no activity to
        // open the product from.
        if (activity != null) {
            ProductLeaf productLeaf = categoryItem;
            // The tracking key comes from a string resource and marks the dashboard list as the
            // source of the click.
            String trackingKey = fragment.getString(R.string.tickeos_tracking_dashboard_listitem_product);

            // The two middle arguments are always null here. Only the base product, the activity
            // and the tracking key come from this row.
            ProductClickHandler.handleProductClick(productLeaf.getBaseProduct(),
                    null,
                    null,
                    activity,
                    trackingKey);
        }
    }
}
