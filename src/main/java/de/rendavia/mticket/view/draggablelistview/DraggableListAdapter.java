/*
 * Supplies a DraggableListView with rows whose ids follow the items themselves, not their
 * positions. ids maps each item to a number drawn from a counter that only grows. refresh() keeps
 * the map in line with the list, and the view calls it before each data change notice. Because the
 * map is keyed by equals and hashCode, items that are equal share one id.
 */
package de.rendavia.mticket.view.draggablelistview;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of a {@link DraggableListView}. It works on the list it is given, and keeps one id for
 * each item, so a row keeps its id while the drag moves it.
 */
public class DraggableListAdapter<T> extends ArrayAdapter<T> {

    private final List<T> items;
    private final HashMap<T, Long> ids = new HashMap<>();
    private long nextId = 0;

    public DraggableListAdapter(final Context context, final int resource, final List<T> items) {
        super(context, resource, items);
        this.items = items;
        refresh();
    }

    /**
     * Gives the items that have none an id and forgets the ids of items that are gone. Call it
     * after items were added to or removed from the list.
     */
    public void refresh() {
        // First drops the entries of removed items, then numbers the new ones in list order; items
        // that stay keep their old ids.
        ids.keySet().retainAll(items);
        for (T item : items) {
            if (!ids.containsKey(item)) {
                ids.put(item, nextId++);
            }
        }
    }

    @Override
    public long getItemId(final int position) {
        if (position < 0 || position >= items.size()) {
            // Returns -1 for a position outside the items, and also for an item added since the
            // last refresh().
            return -1;
        }
        Long id = ids.get(items.get(position));
        return id != null ? id : -1;
    }

    @Override
    public boolean hasStableIds() {
        // True lets the list match rows by id after notifyDataSetChanged(), which is why refresh()
        // must run before it.
        return true;
    }
}
