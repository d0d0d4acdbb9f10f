/*
 * Updates the widgets in two steps. start checks for placed widgets and launches a
 * TopSellerAsyncTask with a new instance as its callback. onTopSellerLoaded then turns the loaded
 * products into one clickable row each and pushes the finished layout to every placed widget. A
 * tap on a row starts TickeosActivity with that product's identifier.
 */
package de.rendavia.mticket.services.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.galtador.ui.R;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.List;

/**
 * Fills the product widgets ({@link BaseAppWidgetProvider}): loads the top-seller products off the
 * main thread and shows them in every placed widget. A tap on a product opens its product screen
 * in the library.
 */
public class ProductsWidgetUpdateService implements TopSellerCallback {

    private final Context context;

    private ProductsWidgetUpdateService(Context context) {
        this.context = context;
    }

    /**
     * Starts an update of the placed widgets; does nothing when no widget is placed. Call it on
     * the main thread.
     */
    public static void start(Context context) {
        // The application context outlives any activity, so neither the task nor the later widget
        // update holds on to the caller's activity.
        Context appContext = context.getApplicationContext();
        if (BaseAppWidgetProvider.getWidgetIds(appContext).length == 0) {
            return;
        }
        new TopSellerAsyncTask(new ProductsWidgetUpdateService(appContext), appContext).execute();
    }

    @Override
    public void onTopSellerLoaded(List<Product> products) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_products);
        // The list container starts empty in this update, so rows from an earlier product list do
        // not remain next to the new ones.
        views.removeAllViews(R.id.widget_products_list);
        views.setViewVisibility(R.id.widget_products_empty, products.isEmpty() ? View.VISIBLE : View.GONE);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 6 on the pending intents are marked immutable, which apps targeting Android
        // 12 or later must state; FLAG_UPDATE_CURRENT lets an existing intent with the same
        // request code take the new product's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_products_row);
            row.setTextViewText(R.id.widget_product_name, product.getName());
            // one request code per row, so each row keeps its own product
            row.setOnClickPendingIntent(R.id.widget_product_name,
                    PendingIntent.getActivity(context, i, createProductIntent(product.getProductIdentifier()), flags));
            views.addView(R.id.widget_products_list, row);
        }

        // The ids are read again here rather than kept from start, so widgets placed or removed
        // while the products loaded are covered.
        AppWidgetManager.getInstance(context).updateAppWidget(BaseAppWidgetProvider.getWidgetIds(context), views);
    }

    /**
     * The library screen of one product, built like TickeosLibraryInternal.startTickeosActivity
     * builds its intents.
     */
    private Intent createProductIntent(ProductIdentifier identifier) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("de.rendavia.mticket.TickeosLibrary.ACTION", TickeosLibrary.LibraryAction.SHOW_PRODUCT_SCREEN);
        // The identifier travels as JSON text made by the shared Gson instance, not as a
        // serializable object.
        bundle.putString("product_identifier", GsonProvider.getGson().toJson(identifier, ProductIdentifier.class));

        Intent intent = new Intent(context, TickeosActivity.class);
        intent.putExtra("de.rendavia.mticket.TickeosLibrary.DATA", bundle);
        // NEW_TASK is needed because the intent starts from a widget, outside any activity;
        // CLEAR_TOP reuses a TickeosActivity already in the task and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
