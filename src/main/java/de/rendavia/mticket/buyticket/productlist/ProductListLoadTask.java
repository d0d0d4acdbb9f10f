/*
 * Reads all favorites from the database on a background thread and hands them to the favorites
 * screen in onPostExecute on the main thread. A cancelled task delivers nothing. A null result is
 * replaced by an empty list, so showProducts is never called with null.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.peer.product.FavoriteDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductListLoadTask extends AsyncTask {
    /**
     * Must be a FavoriteListFragment, since onPostExecute casts it to one.
     */
    private ProductListListener listener;
    private WeakReference<Context> contextRef;

    public ProductListLoadTask(ProductListListener listener, Context context) {
        this.listener = listener;
        this.contextRef = new WeakReference(context);
    }

    protected void onPostExecute(Object o) {
        ArrayList<FavoriteItem> objects = (ArrayList) o;
        if (!isCancelled()) {
            if (objects == null) {
                ((FavoriteListFragment) this.listener).showProducts(new ArrayList());
                return;
            }
            ((FavoriteListFragment) this.listener).showProducts(objects);
        }
    }

    protected Object doInBackground(Object[] voids) {
        // Returns early if cancelled before the query; AsyncTask then calls onCancelled instead of
        // onPostExecute, so this list is discarded.
        if (isCancelled()) {
            return new ArrayList();
        }
        return new FavoriteDao(DatabaseProvider.getInstance(((Context) this.contextRef.get()).getApplicationContext())).getAll();
    }
}
