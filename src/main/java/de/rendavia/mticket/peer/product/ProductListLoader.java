/*
 * Loads every stored product off the main thread. Each loadProducts call starts a new AsyncTask
 * that queries the product table in doInBackground and hands the list to the callback in
 * onPostExecute, which AsyncTask runs on the main thread.
 */
package de.rendavia.mticket.peer.product;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProductListLoader {

    private Context context;

    public ProductListLoader(final Context context) {
        this.context = context;
    }

    public void loadProducts(final ProductPeerCallback<List<Product>> callback) {
        new LoadProductsTask(context, callback).execute();
    }

    private class LoadProductsTask extends AsyncTask<Void, Void, List<Product>> {

        private WeakReference<Context> contextRef;
        private ProductPeerCallback<List<Product>> callback;

        LoadProductsTask(Context context, final ProductPeerCallback<List<Product>> callback) {
            // Only the application context is held, through a weak reference, so the pending task
            // does not keep an activity alive.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(List<Product> products) {
            callback.onResult(products);
            super.onPostExecute(products);
        }

        @Override
        protected List<Product> doInBackground(Void... param) {
            return new ProductTable(DatabaseProvider.getInstance(contextRef.get().getApplicationContext())).findAll();
        }

    }

}
