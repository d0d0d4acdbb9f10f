/*
 * Loads a favorite item by id in the background and passes it to the fragment on the main thread.
 * ProductLoadCallback declares no methods, so onPostExecute casts the callback to ProductFragment.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.peer.product.FavoriteDao;

import java.lang.ref.WeakReference;

public class ProductLoadTask extends AsyncTask {
    private WeakReference<Context> contextRef;
    private ProductLoadCallback callback;
    private long productId;

    public ProductLoadTask(ProductLoadCallback callback, Context context, long productId) {
        this.callback = callback;
        this.contextRef = new WeakReference<Context>(context);
        this.productId = productId;
    }

    @Override
    protected void onPostExecute(Object o) {
        FavoriteItem result = (FavoriteItem) o;
        if (!isCancelled()) {
            // Both branches pass the result through, so a missing favorite reaches
            // onFavoriteItemLoaded as null.
            if (result != null) {
                ((ProductFragment) callback).onFavoriteItemLoaded(result);
            } else {
                ((ProductFragment) callback).onFavoriteItemLoaded(null);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Returning null before the query means a task cancelled early never touches the database.
        if (isCancelled()) {
            return null;
        }

        FavoriteDao favoriteDao = new FavoriteDao(DatabaseProvider.getInstance(contextRef.get()));
        return favoriteDao.getById(productId);
    }

    /**
     * With no methods here, the cast in onPostExecute is the only thing that ties the callback to
     * ProductFragment.
     */
    public interface ProductLoadCallback {}
}
