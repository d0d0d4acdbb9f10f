/*
 * Looks up the products matching a list of identifiers in the local product table off the main
 * thread and passes them to a ProductListListener. The identifier list is captured at construction
 * and read only in doInBackground.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductTable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoadProductListTask extends AsyncTask<Void, Void, ArrayList<Product>> {
    private ProductListListener callback;
    private WeakReference<Context> contextRef;
    private List<ProductIdentifier> products;

    public LoadProductListTask(ProductListListener callback, Context context, List<ProductIdentifier> products) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        this.products = products;
    }

    @Override
    protected void onPostExecute(ArrayList<Product> products) {
        if (isCancelled()) {
            return;
        }

        // Null becomes an empty list, so the listener always gets a list.
        if (products == null) {
            callback.onProductListLoaded(new ArrayList<Product>());
        } else {
            callback.onProductListLoaded(products);
        }
    }

    @Override
    protected ArrayList<Product> doInBackground(Void... params) {
        if (isCancelled()) {
            return new ArrayList<>();
        }

        // The lookup result is wrapped in a fresh ArrayList because the task's result type is
        // ArrayList, while findAllByIdentifiers may return any collection that constructor
        // accepts.
        ProductTable productDao = new ProductTable(DatabaseProvider.getInstance(contextRef.get()));
        return new ArrayList<>(productDao.findAllByIdentifiers(products));
    }
}
