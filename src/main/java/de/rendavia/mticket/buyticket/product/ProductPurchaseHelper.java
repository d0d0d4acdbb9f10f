package de.rendavia.mticket.buyticket.product;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

public class ProductPurchaseHelper {

    /**
     * Opens the product screen only when an entry product exists and the device is online;
     * otherwise explains why credit cannot be bought, or opens the journey planner instead.
     */
    public static void showCreditPurchaseDialog(boolean isOnline, Product entryProduct, TickeosActivity tickeosActivity) {
        // Case: entry product available and online --> show product fragment
        if (entryProduct != null && isOnline) {
            final BaseFragment productFragment = new ProductFragment(entryProduct.getProductIdentifier(), null);
            productFragment.initArguments().putString("origin", "credit");
            // add fragment to fragment manager
            tickeosActivity.getEosFragmentManager().addFragment(productFragment, null, 0,
                    null, true, "ProductFragment", -1);
            return;
        }
        // other cases:
        int message = R.string.tickeos_credit_notpurchasable_msg;
        //  show more detailed message --> credit is not purchasable at the moment
        if (entryProduct != null && entryProduct.isTimetableDependent()) {
            message = R.string.tickeos_credit_notpurchasable_timetable_msg;
        }
        // Open the journey planner instead of showing a message, if one is available

        if (entryProduct != null && entryProduct.isTimetableDependent() && TickeosLibraryInternal.getJourneyPlannerIntent() != null) {
            TickeosLibraryInternal.startActivityWithBackend(tickeosActivity, TickeosLibraryInternal.getJourneyPlannerIntent());
            // -1 marks that no dialog is needed; it overrides the timetable message chosen just
            // above.
            message = -1;
        }
        if (message != -1) {
            new AlertDialog.Builder(tickeosActivity)
                    .setMessage(message)
                    .setNeutralButton(R.string.dialog_set, null)
                    .show();
            // The error is tracked only when a dialog is shown, using the resolved text of the
            // same message.
            TrackingManager.getTracker().trackErrorEvent("global",
                    tickeosActivity.getApplicationContext().getString(message));
        }
    }
}
