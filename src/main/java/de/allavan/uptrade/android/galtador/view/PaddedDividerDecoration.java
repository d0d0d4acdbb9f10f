/*
 * Reserves space under each row in getItemOffsets and paints the divider into that space in
 * onDraw. Both use the same position test and the same height, so the drawn divider fills exactly
 * the gap left between rows.
 */
package de.allavan.uptrade.android.galtador.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider below every row but the last; the divider keeps the left and right padding of
 * its drawable (an inset drawable), so it does not run to the edges.
 */
public class PaddedDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final Rect padding = new Rect();

    public PaddedDividerDecoration(Drawable divider) {
        this.divider = divider;
        // The drawable's padding is read once here and not read again later.
        divider.getPadding(padding);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = state.getItemCount() - 1;
        // Rows being removed (NO_POSITION) and the last row get no gap; with 5 items, positions 0
        // to 3 get a gap and position 4 gets none.
        outRect.set(0, 0, 0, (position != RecyclerView.NO_POSITION && position < last) ? dividerHeight() : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + padding.left;
        // The horizontal bounds are the list's own padding plus the drawable's left and right
        // padding.
        int right = parent.getWidth() - parent.getPaddingRight() - padding.right;
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }

    private int dividerHeight() {
        // A drawable with no intrinsic height (-1, as a plain color drawable reports) still gives
        // a 1 px line.
        return Math.max(1, divider.getIntrinsicHeight());
    }
}
