/*
 * Click handler for a point row that forwards the point captured at bind time to the action
 * listener. Because bind creates a fresh handler each time, a recycled row never reports a point
 * it no longer shows.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.View;

import app.galtador.ui.Point;

final class PointClickListener implements View.OnClickListener {
    private PointHistoryAdapter.PointViewHolder holder;
    private PointActionListener listener;
    private Point point;

    PointClickListener(PointHistoryAdapter.PointViewHolder holder, PointActionListener listener, Point point) {
        this.holder = holder;
        this.listener = listener;
        this.point = point;
    }

    @Override
    public final void onClick(final View view) {
        listener.onPointClick(point);
    }
}
