/*
 * Deletes one favorite from the database on a background thread and then sends the favorites
 * change broadcast. It returns null and has no onPostExecute, so callers receive no result.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.peer.product.FavoriteDao;

import java.lang.ref.WeakReference;

public class ProductDeleteTask extends AsyncTask {
    private WeakReference<Context> contextRef;

    public ProductDeleteTask(Context context) {
        this.contextRef = new WeakReference(context);
    }

    protected Object doInBackground(Object[] favoriteItems) {
        if (!isCancelled()) {
            // The cast holds because startDelete passes a FavoriteItem[]; only its first element
            // is used.
            FavoriteItem product = ((FavoriteItem[]) favoriteItems)[0];
            FavoriteDao dao = new FavoriteDao(DatabaseProvider.getInstance(((Context) this.contextRef.get()).getApplicationContext()));
            dao.delete(product);
            // Sent after the delete, so receivers that reload see the favorite already gone.
            FavoriteDao.sendChangeBroadcast((Context) this.contextRef.get());
        }
        return null;
    }
}
