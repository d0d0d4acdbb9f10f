/*
 * History list of timetables. It fetches all timetables from FavoriteTimetableStore, copies them
 * into the shared list, refreshes the adapter, and then refreshes FavoritePointStore. It acts as
 * its own adapter's TimetableItemListener and forwards selections and long clicks to a listener
 * set from outside, if one is set.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.FavoritePointStore;
import app.galtador.ui.FavoriteTimetableStore;
import app.galtador.ui.Timetable;
import app.galtador.ui.TimetableListener;

import java.util.List;

public class TimetableHistoryListView extends HistoryListView<Timetable> implements TimetableHistoryAdapter.TimetableItemListener {
    private final static String LOG_TAG = TimetableHistoryListView.class.getSimpleName();

    private TimetableHistoryAdapter adapter;

    private TimetableSelectionListener listener;
    private TimetableListener listenerRef;

    public TimetableHistoryListView(@NonNull final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);

        setEmptyText(getContext().getText(R.string.empty_history_connection));
    }

    public void setListener(final TimetableListener listener) {
        // Assigning a TimetableListener here compiles only because it is a
        // TimetableSelectionListener; the same object is kept in both fields.
        this.listener = listener;
        this.listenerRef = listener;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        adapter = new TimetableHistoryAdapter(getList(), this);
        return adapter;
    }

    @Override
    protected final List<Timetable> fetchItems() {
        return FavoriteTimetableStore.getInstance().getAll();
    }

    @Override
    protected final void showItems(final List<Timetable> loadedTimetables) {
        List<Timetable> timetables = getList();

        // The contents are replaced in place rather than by a new list, because the adapter was
        // built with this exact instance.
        timetables.clear();
        timetables.addAll(loadedTimetables);
        adapter.notifyDataSetChanged();
        // The point store refresh runs only after the timetable rows have been updated.
        FavoritePointStore.getInstance().refresh();
    }

    @Override
    public final void onTimetableSelected(final Timetable timetable) {
        if (listener != null) {
            listener.onTimetableSelected(timetable);
        }
    }

    @Override
    public final boolean onTimetableLongClick(final Timetable timetable) {
        // Without a listener this returns false, which leaves the long click unconsumed.
        return listener != null && listener.onTimetableLongClick(timetable);
    }

    public interface TimetableSelectionListener {
        void onTimetableSelected(final Timetable timetable);
        boolean onTimetableLongClick(final Timetable timetable);
    }
}
