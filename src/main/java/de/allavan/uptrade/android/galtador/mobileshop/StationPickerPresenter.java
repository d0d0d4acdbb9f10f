/*
 * Connects the shared point input to the station picker: when the input reports a chosen point,
 * the presenter passes it to the activity's startSearch, which looks up the station.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import android.content.Context;

import app.galtador.ui.InputPresenter;
import app.galtador.ui.RouteOption;

/**
 * The point input of the station picker: a point the user chose is looked up as a station, which
 * the picker then hands back to the ticket library.
 */
final class StationPickerPresenter extends InputPresenter {

	/** The picker that receives the chosen point. */
	private final StationPickerActivity activity;

	StationPickerPresenter(final Context context, final StationPickerActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onPointChosen(final RouteOption point) {
		this.activity.startSearch(point);
	}
}
