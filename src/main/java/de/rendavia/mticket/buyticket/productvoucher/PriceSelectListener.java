/*
 * Handles a tap on a row of the price-option dialog. It passes the chosen option's id to the
 * voucher fragment, closes the dialog and refocuses the voucher field.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.content.DialogInterface;

import de.rendavia.mticket.model.cartprice.CartPriceOption;

import java.util.List;

class PriceSelectListener implements DialogInterface.OnClickListener {
    final ProductVoucherFragment fragment;
    final List options;

    PriceSelectListener(ProductVoucherFragment productVoucherFragment, List list) {
        this.fragment = productVoucherFragment;
        this.options = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, so options must be in the same order as the labels the
        // dialog shows; each entry is cast to CartPriceOption.
        ProductVoucherFragment.onPriceOptionSelected(this.fragment, ((CartPriceOption) this.options.get(which)).getId());
        dialog.dismiss();
        this.fragment.voucherEditText.requestFocus();
    }
}
