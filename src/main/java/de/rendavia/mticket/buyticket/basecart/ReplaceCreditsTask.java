/*
 * Replaces the stored credit list for the currently active backend with the given credits. The
 * write runs on an AsyncTask background thread and the task returns no result.
 */
package de.rendavia.mticket.buyticket.basecart;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.credit.CreditItem;
import de.rendavia.mticket.peer.credit.CreditDao;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReplaceCreditsTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> contextRef;
    private List<CreditItem> credits;

    public ReplaceCreditsTask(Context context, List<CreditItem> credits) {
        this.contextRef = new WeakReference<>(context);
        this.credits = credits;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            // The active backend's identifier is read when the task runs, not when it is
            // constructed, so the DAO is scoped to whichever backend is active at execution time.
            new CreditDao(contextRef.get(), DatabaseProvider.getInstance(contextRef.get()),
                    BackendRegistry.getActiveBackend().getIdentifier()).replaceList(credits);
        }

        return null;
    }
}
