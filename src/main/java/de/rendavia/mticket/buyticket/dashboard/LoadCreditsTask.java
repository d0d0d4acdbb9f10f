/*
 * Loads all stored credit items for the active backend on a background thread and hands them to a
 * CategoryListener on the main thread. The listener always receives a non-null list, which is
 * empty when no result is available.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.peer.BaseDao;
import de.rendavia.mticket.peer.credit.CreditDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadCreditsTask extends AsyncTask<Void, Void, ArrayList<CreditItem>> {
    private CategoryListener callback;
    private WeakReference<Context> contextRef;

    public LoadCreditsTask(CategoryListener callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPostExecute(ArrayList<CreditItem> credits) {
        if (isCancelled()) {
            return;
        }

        // Null is replaced by an empty list, so listeners never need a null check.
        if (credits == null) {
            callback.onCreditsLoaded(new ArrayList<CreditItem>());
        } else {
            callback.onCreditsLoaded(credits);
        }
    }

    @Override
    protected ArrayList<CreditItem> doInBackground(Void... params) {
        if (isCancelled()) {
            return new ArrayList<>();
        }

        // The DAO is declared as BaseDao, so only the generic query interface is used here.
        BaseDao<CreditItem, String> creditDao = new CreditDao(contextRef.get(),
                DatabaseProvider.getInstance(contextRef.get()),
                BackendRegistry.getActiveBackend().getIdentifier());

        // queryAll's result is copied into a new ArrayList to match the task's declared result
        // type, giving the listener a list separate from the collection the DAO returned.
        return new ArrayList<>(creditDao.queryAll(null, true, null));
    }
}
