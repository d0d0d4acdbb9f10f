/*
 * Refreshes the ticket-derived product data, then loads the personal top-seller items and renders
 * them on the dashboard. A running flag is set in onPreExecute and cleared in onPostExecute or
 * onCancelled, and isRunning lets the caller check whether a load is still in progress.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.model.product.PersonalTopSellerItem;
import de.rendavia.mticket.peer.product.PersonalTopSellerDao;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadProductsTask extends AsyncTask<Void, Void, ArrayList<PersonalTopSellerItem>> {
    private ProductsLoadedListener listener;
    private WeakReference<Context> contextRef;
    /**
     * The flag is only written on the main thread, since onPreExecute, onPostExecute and
     * onCancelled all run there.
     */
    private boolean running = false;

    public LoadProductsTask(ProductsLoadedListener listener, Context context) {
        this.listener = listener;
        // The application context is stored instead of the given context, so the weak reference
        // does not point at a short-lived activity or fragment.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onCancelled() {
        running = false;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(ArrayList<PersonalTopSellerItem> items) {
        if (isCancelled()) {
            return;
        }

        // The listener must be a DashboardFragment; any other ProductsLoadedListener causes a
        // ClassCastException here.
        if (items == null) {
            ((DashboardFragment) listener).renderTopSellers(new ArrayList<PersonalTopSellerItem>());
        } else {
            ((DashboardFragment) listener).renderTopSellers(items);
        }

        // The flag is cleared only after rendering; a cancelled task clears it in onCancelled
        // instead, because AsyncTask skips onPostExecute once the task is cancelled.
        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        super.onPreExecute();
    }

    @Override
    protected ArrayList<PersonalTopSellerItem> doInBackground(Void... params) {
        if (isCancelled()) {
            return new ArrayList<>();
        }

        // The refresh runs before the top sellers are read, so the query sees the updated ticket
        // products.
        TicketStorageHelper.refreshTicketProducts(contextRef.get());

        PersonalTopSellerDao personalTopSellerDao = new PersonalTopSellerDao(DatabaseProvider.getInstance(contextRef.get()));
        return personalTopSellerDao.getAll();
    }
}
