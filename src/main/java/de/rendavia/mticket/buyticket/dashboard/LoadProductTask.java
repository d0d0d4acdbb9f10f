/*
 * Loads a single product by its identifier from the local product table in the background. It
 * reports the product, or null, to the ProductLoadedListener declared at the end of this class.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductTable;

import java.lang.ref.WeakReference;

public class LoadProductTask extends AsyncTask<Void, Void, Product> {
    private ProductLoadedListener callback;
    private WeakReference<Context> contextRef;
    private ProductIdentifier product;

    public LoadProductTask(ProductLoadedListener callback, Context context, ProductIdentifier product) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        this.product = product;
    }

    @Override
    protected void onPostExecute(Product loadedProduct) {
        if (isCancelled()) {
            return;
        }

        // Both branches forward the same value, so a missing product reaches the listener as null;
        // the list-loading tasks substitute empty lists instead.
        if (loadedProduct == null) {
            callback.onProductLoaded(null);
        } else {
            callback.onProductLoaded(loadedProduct);
        }
    }

    @Override
    protected Product doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        // A null identifier short-circuits to a null result without opening the database.
        if (product != null) {
            ProductTable productDao = new ProductTable(DatabaseProvider.getInstance(contextRef.get()));
            return productDao.findByIdentifier(product);
        } else {
            return null;
        }
    }

    /**
     * Implementations must accept null, which signals that no product was found or that no
     * identifier was given.
     */
    public interface ProductLoadedListener {
        void onProductLoaded(Product product);
    }
}
