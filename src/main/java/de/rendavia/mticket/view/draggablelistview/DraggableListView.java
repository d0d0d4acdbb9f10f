/*
 * Reorders the items of a list by long press and drag, and offers drop targets beside the list. A
 * long press snapshots the row into a bitmap, saves the order, shows the action views and makes
 * the list keep the gesture. Each move follows the finger: over an action view it only marks the
 * hover, and over a row it moves the item and refreshes the adapter. Lifting the finger or a
 * cancel ends the drag. An action drop restores the saved order and reports the item's index; any
 * other end reports only a changed order. draggedPosition is INVALID_POSITION whenever no drag is
 * running, and onTouchEvent uses this to hand events back to ListView.
 */
package de.rendavia.mticket.view.draggablelistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list whose rows can be dragged after a long press. Moving a row over others reorders items;
 * while a row is dragged the action views are shown, and dropping it on one of them leaves the
 * order as it was and tells the {@link DropListener} which action the row was dropped on.
 *
 * @param <T> the type of the items
 */
public class DraggableListView<T> extends ListView {

    /**
     * The items the adapter shows; a drag reorders this list.
     */
    public ArrayList<T> items;

    private ViewGroup actionsView;
    private DragHoverListener hoverListener;
    private DropListener dropListener;

    /**
     * INVALID_POSITION means no drag; while set to a row it is the dragged item's current index in
     * items.
     */
    private int draggedPosition = INVALID_POSITION;
    /**
     * A copy of items taken when the drag starts, so an action drop can restore the order.
     */
    private ArrayList<T> orderBeforeDrag;
    private Bitmap dragImage;
    private int dragImageLeft;
    /**
     * The distance from the row's top to the finger, kept so the image does not jump when the drag
     * starts.
     */
    private int dragOffsetY;
    /**
     * The last y seen by either touch method; startDrag() reads it because the long-press callback
     * passes no coordinates.
     */
    private int touchY;
    /**
     * The action view last reported as hovered, so the hover listener hears only changes.
     */
    private View hoveredAction;

    public DraggableListView(final Context context) {
        this(context, null);
    }

    public DraggableListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DraggableListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return startDrag(view, position);
            }
        });
    }

    /**
     * @param actionsView   the views a row can be dropped on, shown only while a row is dragged
     * @param hoverListener told when the dragged row moves onto or off an action view
     */
    public void setActions(final ViewGroup actionsView, final DragHoverListener hoverListener) {
        this.actionsView = actionsView;
        this.hoverListener = hoverListener;
    }

    public void setDropListener(final DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * @return true when the drag of the row at position started
     */
    private boolean startDrag(final View row, final int position) {
        // A row with no width or height cannot be copied into a bitmap, so the drag does not
        // start.
        if (items == null || position < 0 || position >= items.size() || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        draggedPosition = position;
        orderBeforeDrag = new ArrayList<>(items);
        dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragImage));
        dragImageLeft = row.getLeft();
        // Example: a touch at y 130 on a row with top 100 gives 30, so with the finger at 250 the
        // image is drawn with its top at 220.
        dragOffsetY = touchY - row.getTop();
        if (actionsView != null) {
            actionsView.setVisibility(VISIBLE);
        }
        if (getParent() != null) {
            // Stops parent views such as scroll containers from taking the gesture during the
            // drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Recorded here too, because the down event of a long press may pass only through this
        // method.
        touchY = (int) event.getY();
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        touchY = (int) event.getY();
        if (draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View action = findAction(event.getRawX(), event.getRawY());
                updateHover(action);
                // Over an action view the order is left as it is, so hovering a target does not
                // move the item.
                if (action == null) {
                    moveDraggedItem((int) event.getX(), touchY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(findAction(event.getRawX(), event.getRawY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag as if the row were dropped over no action: the moved
                // order is kept.
                endDrag(null);
                break;
            default:
                break;
        }
        // During a drag every event is consumed, so the list does not scroll or click.
        return true;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            // Drawn after the rows so the snapshot floats above them at the finger's height minus
            // the offset.
            canvas.drawBitmap(dragImage, dragImageLeft, touchY - dragOffsetY, null);
        }
    }

    /**
     * Moves the dragged item to the row under x, y.
     */
    private void moveDraggedItem(final int x, final int y) {
        int position = pointToPosition(x, y);
        // Also ignores positions at or past the end of items, such as header or footer rows.
        if (position == INVALID_POSITION || position == draggedPosition || position >= items.size()) {
            return;
        }
        // Example: dragging item 0 over row 2 turns A,B,C into B,C,A, and draggedPosition becomes
        // 2.
        T item = items.remove(draggedPosition);
        items.add(position, item);
        draggedPosition = position;
        notifyAdapter();
    }

    /**
     * Ends the drag. Dropped on an action, the order before the drag comes back and the drop
     * listener gets the action and the item's index; otherwise a changed order is told.
     */
    private void endDrag(final View action) {
        // Reports the end of any hover before the action views are hidden.
        updateHover(null);
        // Compares element by element with equals, so a drag that returns the row to its start
        // counts as unchanged.
        boolean orderChanged = !orderBeforeDrag.equals(items);
        // Taken before a restore, so its index can be found in the restored order below.
        T item = items.get(draggedPosition);
        if (action != null && orderChanged) {
            items.clear();
            items.addAll(orderBeforeDrag);
            notifyAdapter();
        }
        draggedPosition = INVALID_POSITION;
        orderBeforeDrag = null;
        dragImage = null;
        if (actionsView != null) {
            actionsView.setVisibility(GONE);
        }
        invalidate();
        if (dropListener != null) {
            if (action != null) {
                // After a restore this is the index from before the drag: in the example above, A
                // dropped on an action is reported at index 0.
                dropListener.onDropped(action, items.indexOf(item));
            } else if (orderChanged) {
                dropListener.onOrderChanged();
            }
        }
    }

    private void updateHover(final View action) {
        if (action == hoveredAction) {
            return;
        }
        if (hoveredAction != null && hoverListener != null) {
            hoverListener.updateDragHover(hoveredAction, false);
        }
        hoveredAction = action;
        if (action != null && hoverListener != null) {
            hoverListener.updateDragHover(action, true);
        }
    }

    /**
     * @return the shown action view at the screen point, or null
     */
    private View findAction(final float rawX, final float rawY) {
        // Hidden action views are never hit, so drops are found only while a drag is running.
        if (actionsView == null || actionsView.getVisibility() != VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        for (int i = 0; i < actionsView.getChildCount(); i++) {
            View child = actionsView.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // Screen coordinates are used because the action views may sit outside this list, and
            // the event's raw x and y are screen values too.
            child.getLocationOnScreen(location);
            Rect bounds = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (bounds.contains((int) rawX, (int) rawY)) {
                return child;
            }
        }
        return null;
    }

    private void notifyAdapter() {
        ListAdapter adapter = getAdapter();
        // The ids are refreshed before the change notice, so the list reads new ids for the new
        // order.
        if (adapter instanceof DraggableListAdapter) {
            ((DraggableListAdapter<?>) adapter).refresh();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
