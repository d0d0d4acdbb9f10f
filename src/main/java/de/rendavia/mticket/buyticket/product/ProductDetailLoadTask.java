/*
 * Loads a personal top-seller item by id from the database on a background thread and hands it to
 * the fragment on the main thread. The context is held weakly. The callback must be a
 * ProductFragment, because onPostExecute casts it.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.peer.product.PersonalTopSellerDao;

import java.lang.ref.WeakReference;

public class ProductDetailLoadTask extends AsyncTask {
    private WeakReference<Context> contextRef;
    private ProductDetailCallback callback;
    private long productId;

    public ProductDetailLoadTask(ProductDetailCallback callback, Context context, long productId) {
        this.callback = callback;
        this.contextRef = new WeakReference<Context>(context);
        this.productId = productId;
    }

    @Override
    protected void onPostExecute(Object o) {
        PersonalTopSellerItem response = (PersonalTopSellerItem) o;
        // A cancelled task delivers nothing. Otherwise whatever getById returned is passed on,
        // null included.
        if (!isCancelled()) {
            ((ProductFragment) callback).onPersonalTopSellerLoaded(response);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Checking for cancellation first skips the database query for a task cancelled before it
        // started.
        if (isCancelled()) {
            return null;
        }

        PersonalTopSellerDao personalTopSellerDao = new PersonalTopSellerDao(DatabaseProvider
                .getInstance(contextRef.get()));
        PersonalTopSellerItem response = personalTopSellerDao.getById(productId);

        return response;
    }

}
