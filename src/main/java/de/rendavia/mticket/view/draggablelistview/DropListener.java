package de.rendavia.mticket.view.draggablelistview;

import android.view.View;

/**
 * Told how a drag in a {@link DraggableListView} ended.
 */
public interface DropListener {

    /**
     * The row at index of the list's items was dropped on the action view.
     */
    void onDropped(View view, int index);

    /**
     * The drag moved a row to another place in the list's items.
     */
    void onOrderChanged();
}
