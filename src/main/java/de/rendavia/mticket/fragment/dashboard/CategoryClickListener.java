/*
 * Handles a tap on a dashboard category. It records a list-item tracking event, then passes a
 * bundle to the library's bundle handler asking it to show the product list for that category. The
 * category is sent as a Gson JSON string, not as an object.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.os.Bundle;
import android.view.View;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.tracking.TrackingManager;

import app.galtador.ui.R;

class CategoryClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    final Category category;

    CategoryClickListener(DashboardFragment fragment, Category category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        String eventAction = fragment.getString(R.string.tickeos_tracking_dashboard_listitem_category);
        TrackingManager.getTracker().trackListItemEvent(eventAction, null);

        Bundle bundle = new Bundle();
        // The bundle carries the action to perform and the serialized category under fixed library
        // keys; the false flag is passed through unchanged to handleLibraryBundle.
        bundle.putSerializable("de.rendavia.mticket.TickeosLibrary.ACTION",
                TickeosLibrary.LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
        bundle.putString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY",
                GsonProvider.getGson().toJson(category));
        TickeosActivity activity = (TickeosActivity) fragment.getActivity();
        TickeosLibraryInternal.handleLibraryBundle(activity, bundle, false);
    }
}
