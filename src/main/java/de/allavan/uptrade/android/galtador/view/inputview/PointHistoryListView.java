/*
 * History list of points. It fetches them from FavoritePointStore, filtered by an optional point
 * type, copies them into the shared list, and refreshes the adapter. It acts as its own adapter's
 * PointItemListener and passes selections and long clicks on to a PointSelectionListener set from
 * outside.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.FavoritePointStore;
import app.galtador.ui.Point;

import java.util.List;

public class PointHistoryListView extends HistoryListView<Point> implements PointHistoryAdapter.PointItemListener {
    private final static String LOG_TAG = PointHistoryListView.class.getSimpleName();

    private PointHistoryAdapter adapter;

    private PointSelectionListener listener;
    /**
     * Null until setPointType runs. It is read only in fetchItems, so changing it does not alter
     * the list already shown.
     */
    private Integer pointType;

    public PointHistoryListView(@NonNull final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);

        setEmptyText(getContext().getText(R.string.empty_history_points));
    }

    public void setListener(final PointSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        adapter = new PointHistoryAdapter(getList(), this);
        return adapter;
    }

    @Override
    protected final List<Point> fetchItems() {
        // The first argument is always null here; the type filter is the only value that varies.
        return FavoritePointStore.getInstance().find(null, pointType);
    }

    @Override
    protected final void showItems(final List<Point> loadedPoints) {
        List<Point> points = getList();

        // The list is cleared and refilled instead of replaced, because the adapter holds this
        // same list instance.
        points.clear();
        points.addAll(loadedPoints);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPointSelected(final Point point) {
        // Without a listener, a tap does nothing.
        if (listener != null) {
            listener.onPointSelected(point);
        }
    }

    @Override
    public final boolean onPointLongClick(final Point point) {
        return listener.onPointLongClick(point);
    }

    public void setPointType(final Integer pointType) {
        this.pointType = pointType;
    }

    public interface PointSelectionListener {
        void onPointSelected(final Point point);

        boolean onPointLongClick(final Point point);
    }
}
