/*
 * Callbacks that a timetable row's click listeners use to report clicks to the adapter.
 */
package de.allavan.uptrade.android.galtador.view.inputview;

import app.galtador.ui.Timetable;

interface TimetableActionListener {
    void onTimetableClick(final Timetable timetable);
    boolean onTimetableLongClick(final Timetable timetable);
}
