package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.view.View;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.model.cartprice.CartPriceItem;
import de.rendavia.mticket.view.FormField;

import app.galtador.ui.AppResources;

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
        // The host's activity must be a BaseCartFragment, otherwise this cast throws. The request
        // body is taken now, and the dialog's listener later edits this same object.
        CartPriceItem requestBody = ((BaseCartFragment) getFieldHandler()
                .getHost().getActivity()).getCartContextProvider().getCartContext()
                .getCartPriceRequestBody();
        new AlertDialog.Builder(getContext()).setTitle(AppResources.StringRes.dialog_cart_remove_voucher_title)
                .setMessage(getContext().getResources().getString(AppResources.StringRes.dialog_cart_remove_voucher))
                .setPositiveButton(AppResources.StringRes.dialog_set, new VoucherRemoveListener(this, requestBody))
                .setNegativeButton(AppResources.StringRes.dialog_cancel, null).show();
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }
}
