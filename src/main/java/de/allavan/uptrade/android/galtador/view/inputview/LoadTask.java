/*
 * Calls the history list's fetchItems on a background thread, then on the main thread hides the
 * progress bar, shows the empty view when there are no items and passes the items to showItems.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

/**
 * Fetches a history list's items off the main thread and hands them to the list.
 */
final class LoadTask<T> extends AsyncTask<Void, Void, List<T>> {

    private final HistoryListView<T> view;

    LoadTask(HistoryListView<T> view) {
        this.view = view;
    }

    @Override
    protected List<T> doInBackground(Void... voids) {
        return view.fetchItems();
    }

    @Override
    protected void onPostExecute(List<T> items) {
        view.progressBar.setVisibility(View.GONE);
        // items must not be null here, since isEmpty is called on them.
        view.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        view.emptyText.setVisibility(View.VISIBLE);
        view.showItems(items);
    }
}
