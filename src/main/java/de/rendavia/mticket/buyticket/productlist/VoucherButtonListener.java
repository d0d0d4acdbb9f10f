/*
 * Opens the product voucher screen from the product list when the voucher button is tapped.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.os.Bundle;
import android.view.View;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;

class VoucherButtonListener implements View.OnClickListener {

    final ProductListFragment fragment;

    VoucherButtonListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The local fragment shadows the field, which is only used to reach the hosting activity's
        // fragment manager. The new screen is given an origin argument of "direct".
        final BaseFragment fragment = new ProductVoucherFragment();
        Bundle args = fragment.initArguments();
        args.putString("origin", "direct");
        this.fragment.mActivity.getEosFragmentManager().showFragment(fragment, null, 0, null, true, "ProductVoucherFragment", -1);
    }
}
