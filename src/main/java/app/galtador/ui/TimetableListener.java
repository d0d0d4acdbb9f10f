package app.galtador.ui;

import de.allavan.uptrade.android.galtador.view.inputview.TimetableHistoryListView;

/**
 * Receives the searches chosen in the history.
 */
public interface TimetableListener extends TimetableHistoryListView.TimetableSelectionListener {
}
