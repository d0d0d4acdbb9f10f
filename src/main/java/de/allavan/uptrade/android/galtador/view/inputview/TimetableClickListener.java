/*
 * Click handler for a timetable row that forwards the timetable captured at bind time to the
 * action listener. Because bind makes a new handler each time, a recycled row only reports the
 * timetable it currently shows.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import android.view.View;

import app.galtador.ui.Timetable;

final class TimetableClickListener implements View.OnClickListener {
    private TimetableHistoryAdapter.TimetableViewHolder holder;
    private TimetableActionListener listener;
    private Timetable timetable;

    TimetableClickListener(TimetableHistoryAdapter.TimetableViewHolder holder, TimetableActionListener listener, Timetable timetable) {
        this.holder = holder;
        this.listener = listener;
        this.timetable = timetable;
    }

    @Override
    public final void onClick(final View view) {
        listener.onTimetableClick(timetable);
    }
}
