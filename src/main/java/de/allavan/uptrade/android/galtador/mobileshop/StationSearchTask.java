/*
 * Runs the station lookup for one point on a background thread and delivers the result on the main
 * thread to the picker activity it holds.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import android.os.AsyncTask;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.Point;
import app.galtador.ui.RouteOption;
import app.galtador.ui.StopRepository;

/**
 * Looks up the station of a chosen point; a station found is selected in the picker, which returns
 * it to the ticket library.
 */
final class StationSearchTask extends AsyncTask<Void, Void, RouteOption> {

	private final StationPickerActivity activity;
	private final RouteOption point;

	StationSearchTask(final StationPickerActivity activity, final RouteOption point) {
		this.activity = activity;
		this.point = point;
	}

	@Override
	protected RouteOption doInBackground(final Void... params) {
		return StopRepository.getInstance().findStation(this.point);
	}

	@Override
	protected void onPostExecute(final RouteOption station) {
		// The activity may be closing by the time the lookup ends; the result is then dropped and
		// no toast is shown.
		if (this.activity.isFinishing()) {
			return;
		}
		// When no station is found, a long toast tells the user and nothing is selected.
		if (station == null) {
			Toast.makeText(this.activity, R.string.stationpicker_no_station, Toast.LENGTH_LONG).show();
		} else {
			this.activity.onPointSelected(new Point(station));
		}
	}
}
