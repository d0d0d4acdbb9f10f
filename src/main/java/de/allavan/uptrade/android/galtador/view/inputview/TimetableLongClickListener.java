/*
 * Long-click handler for a timetable row that passes the captured timetable to the action listener
 * and returns its result. That listener therefore decides whether Android treats the long click as
 * consumed.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.View;

import app.galtador.ui.Timetable;

final class TimetableLongClickListener implements View.OnLongClickListener {
    private TimetableHistoryAdapter.TimetableViewHolder holder;
    private TimetableActionListener listener;
    private Timetable timetable;

    TimetableLongClickListener(TimetableHistoryAdapter.TimetableViewHolder holder, TimetableActionListener listener, Timetable timetable) {
        this.holder = holder;
        this.listener = listener;
        this.timetable = timetable;
    }

    @Override
    public final boolean onLongClick(final View view) {
        return listener.onTimetableLongClick(timetable);
    }
}
