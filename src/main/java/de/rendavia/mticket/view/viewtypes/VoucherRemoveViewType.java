package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.view.View;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.view.FormField;

import app.galtador.ui.R;

public class VoucherRemoveViewType extends ClickableViewType {

    public VoucherRemoveViewType(FormField formField) {
        super(formField);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed when the field is not clickable.
        if (!isClickable()) {
            return false;
        }
        // The host must be a BaseCartFragment, otherwise this cast throws. The request
        // body is taken now, and the dialog's listener later edits this same object.
        CartPriceItem requestBody = ((BaseCartFragment) getHost())
                .getCartContextProvider().getCartContext()
                .getCartPriceRequestBody();
        new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_cart_remove_voucher_title)
                .setMessage(getContext().getResources().getString(R.string.dialog_cart_remove_voucher))
                .setPositiveButton(R.string.dialog_set, new VoucherRemoveListener(this, requestBody))
                .setNegativeButton(R.string.dialog_cancel, null).show();
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }
}
