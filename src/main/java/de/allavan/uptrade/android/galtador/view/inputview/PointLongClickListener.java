/*
 * Long-click handler for a point row that hands the captured point to the action listener and
 * returns its answer. That listener therefore decides whether the long click counts as consumed.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.View;

import app.galtador.ui.Point;

final class PointLongClickListener implements View.OnLongClickListener {
    private PointHistoryAdapter.PointViewHolder holder;
    private PointActionListener listener;
    private Point point;

    PointLongClickListener(PointHistoryAdapter.PointViewHolder holder, PointActionListener listener, Point point) {
        this.holder = holder;
        this.listener = listener;
        this.point = point;
    }

    @Override
    public final boolean onLongClick(final View view) {
        return listener.onPointLongClick(point);
    }
}
