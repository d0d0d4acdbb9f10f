/*
 * Opens the product-voucher screen from the dashboard, with origin set to "direct" in the new
 * fragment's arguments.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;

class ProductVoucherClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    ProductVoucherClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BaseFragment productVoucherFragment = new ProductVoucherFragment();
        // The argument is set before showFragment, while the new fragment is not yet attached.
        productVoucherFragment.initArguments().putString("origin", "direct");

        fragment.mActivity.getEosFragmentManager().showFragment(productVoucherFragment, null, 0, null, true, "ProductVoucherFragment", -1);
    }
}
