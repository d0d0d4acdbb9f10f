/*
 * Saves one changed favorite, such as the renamed one from startRename, on a background thread and
 * then sends the favorites change broadcast. It returns null and has no onPostExecute, so callers
 * see no result.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.peer.product.FavoriteDao;

import java.lang.ref.WeakReference;

public class ProductUpdateTask extends AsyncTask {
    private WeakReference<Context> contextRef;

    public ProductUpdateTask(Context context) {
        this.contextRef = new WeakReference(context);
    }

    protected Object doInBackground(Object[] favoriteItems) {
        if (!isCancelled()) {
            // The cast holds because startRename passes a FavoriteItem[]; only the first item is
            // written.
            FavoriteItem product = ((FavoriteItem[]) favoriteItems)[0];
            FavoriteDao dao = new FavoriteDao(DatabaseProvider.getInstance(((Context) this.contextRef.get()).getApplicationContext()));
            dao.update(product);
            FavoriteDao.sendChangeBroadcast((Context) this.contextRef.get());
        }
        return null;
    }
}
