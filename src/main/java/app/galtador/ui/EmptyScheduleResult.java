/*
 * Null ScheduleResult built from a given overview and trip list that reports isReal false;
 * ScheduleResult.EMPTY is one.
 */
package app.galtador.ui;

import java.util.List;

class EmptyScheduleResult extends ScheduleResult {
    EmptyScheduleResult(final TimetableEntry overview, final List trips) {
        super(overview, trips);
    }

    @Override
    public final boolean isReal() {
        return false;
    }
}
