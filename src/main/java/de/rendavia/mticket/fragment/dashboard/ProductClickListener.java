/*
 * Binds one product to a dashboard view; a tap passes the fragment and that product to
 * DashboardFragment.openProduct, which does the work.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import de.rendavia.mticket.model.product.Product;

class ProductClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    final Product product;

    ProductClickListener(DashboardFragment fragment, Product product) {
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        DashboardFragment.openProduct(fragment, product);
    }
}
