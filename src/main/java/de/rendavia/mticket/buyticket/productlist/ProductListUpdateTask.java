/*
 * Writes a new favorites order to the database on a background thread, then sends the favorites
 * change broadcast. FavoriteListFragment.persistOrder starts it with one list that holds every row
 * in display order; the task returns nothing.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.peer.product.FavoriteDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductListUpdateTask extends AsyncTask {
    private WeakReference<Context> contextRef;

    public ProductListUpdateTask(Context context) {
        this.contextRef = new WeakReference(context);
    }

    protected Object doInBackground(Object[] newOrder) {
        if (!isCancelled()) {
            // The cast holds because persistOrder passes an ArrayList[]; only its first list is
            // read.
            ArrayList<FavoriteItem> order = ((ArrayList[]) newOrder)[0];
            FavoriteDao dao = new FavoriteDao(DatabaseProvider.getInstance(((Context) this.contextRef.get()).getApplicationContext()));
            dao.updateOrder(order);
            // Sent after the order is written, so receivers that reload see the new order.
            FavoriteDao.sendChangeBroadcast((Context) this.contextRef.get());
        }
        return null;
    }
}
