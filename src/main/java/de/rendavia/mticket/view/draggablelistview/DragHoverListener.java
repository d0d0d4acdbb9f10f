package de.rendavia.mticket.view.draggablelistview;

import android.view.View;

/**
 * Told when a dragged row of a {@link DraggableListView} moves onto or off one of its action
 * views.
 */
public interface DragHoverListener {

    /**
     * @param view the action view
     * @param over whether the dragged row is now over it
     */
    void updateDragHover(View view, boolean over);
}
