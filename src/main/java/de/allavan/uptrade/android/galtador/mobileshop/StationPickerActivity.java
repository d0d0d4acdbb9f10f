/*
 * Lets the user pick a station for the ticket library and hands it back as the location result.
 * onCreate wires a presenter with a station search controller and a station filter, then either
 * prefills the search from the library's location extra or restores the point saved in
 * onSaveInstanceState. Picking an entry in the history list sets that point on the search
 * controller, converts it to a ShopLocation with coordinates, and finishes the activity.
 * startSearch and onDestroy cancel any search task still held in searchTask.
 */
package de.allavan.uptrade.android.galtador.mobileshop;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.allavan.uptrade.android.galtador.view.inputview.PointHistoryListView;
import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TickeosLibrary;

import app.galtador.ui.InputController;
import app.galtador.ui.InputPresenter;
import app.galtador.ui.Point;
import app.galtador.ui.PointCallback;
import app.galtador.ui.PointSource;
import app.galtador.ui.ResultCache;
import app.galtador.ui.RouteOption;
import app.galtador.ui.SearchController;
import app.galtador.ui.StationFilterController;
import app.galtador.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class StationPickerActivity extends AppCompatActivity implements PointHistoryListView.PointSelectionListener {
	/** The key to read or write the point to when restoring. */
	private static final String POINT_KEY = StationPickerActivity.class.getName() + ".POINT";

	/** The presenter to use. */
	InputPresenter presenter;

	/** The search controller. */
	SearchController searchController;

	/** The task for searching for stations. */
	AsyncTask<?, ?, ?> searchTask;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final InputPresenter newPresenter = new StationPickerPresenter(this, this);
		newPresenter.setCache(ResultCache.getDefault());

		// Create the controllers
		final List<InputController> controllers = new ArrayList<InputController>(2);
		SearchController newSearchController = new SearchController();
		newSearchController.setListener(newSearchController);
		newSearchController.setKind("station");
		controllers.add(newSearchController);
		controllers.add(new StationFilterController("station"));
		newPresenter.setControllers(controllers);
		// The casts fix the static parameter types of the two null arguments.
		newPresenter.setTargets((PointSource) null, (PointCallback) null);
		newPresenter.initialize();

		// Set the controller
		this.searchController = newSearchController;
		// onResume, onSaveInstanceState and the menu callbacks read these fields, so they must be
		// assigned here before any of those run.
		this.presenter = newPresenter;

		// Setup the action bar
		setContentView(R.layout.activity_stationpicker);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));

		// Setup the view components
		this.presenter.attach(getWindow().getDecorView().getRootView());
		newSearchController.setMode(2);
		PointHistoryListView historyPoints = findViewById(R.id.history_points);
		historyPoints.setListener(this);
		historyPoints.setPointType(0);

		// Get the point that should be selected
		if (savedInstanceState == null) {
			// Get the global location from the intent
			Intent intent = getIntent();
			TICKeosMobileShopLocation location = intent
					.getParcelableExtra("de.rendavia.mticket.TickeosLibrary.LOCATION");
			if (location != null) {
				String name = location.getTMSName();
				if (name != null) {
					String regionCode = location.getTMSRegion();
					// Example: name A with region B gives the search text "A, B"; without a region
					// the name alone is used.
					String ssName = regionCode != null ? name + ", " + regionCode : name;

					newSearchController.setText(ssName, true);
					// The search is started right away so results appear without user input.
					newSearchController.search();
				}
			}
		} else {
			// Restore the point
			RouteOption point = savedInstanceState.getParcelable(POINT_KEY);
			// A point saved as null leaves the search field as it is.
			if (point != null) {
				newSearchController.setPoint(point);
			}
		}
	}

	/* package */void startSearch(final RouteOption point) {
		AsyncTask<?, ?, ?> oldTask = this.searchTask;
		if (oldTask != null) {
			// The previous task is cancelled before replacement so its results cannot arrive after
			// the new search.
			oldTask.cancel(true);
		}

		// execute returns the task itself, so the field holds the running task for later
		// cancellation.
		this.searchTask = new StationSearchTask(this, point).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.searchController.resume();

		// Show the software keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Undoes the visible-keyboard mode requested in onResume when the activity leaves the
		// screen.
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		// A search still running is cancelled so it does not report into a destroyed activity.
		final AsyncTask<?, ?, ?> oldTask = this.searchTask;
		if (oldTask != null) {
			oldTask.cancel(true);
		}

		// Tear down the controller
		this.searchController = null;
		// Detaches from the same root view attached in onCreate; both fields are null afterwards,
		// so no callback may touch them after this.
		this.presenter.detach(getWindow().getDecorView().getRootView());
		this.presenter = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Write the currently selected point to the state
		outState.putParcelable(POINT_KEY, this.searchController.getPoint());
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = this.presenter.onCreateOptionsMenu(menu, getMenuInflater());

		// super is evaluated first, and the menu is shown if either the activity or the presenter
		// returns true.
		return super.onCreateOptionsMenu(menu) | result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The presenter gets the first chance; super is consulted only when the presenter returns
		// false.
		return this.presenter.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPointSelected(final Point point) {
		this.searchController.setPoint(point.getPoint());
		// The point is set on the controller before finishing so it stays current if the activity
		// state is saved during shutdown.
		returnLocation(point.getPoint());
	}

	@Override
	public final boolean onPointLongClick(final Point point) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}

	/**
	 * Returns the selected point as the location result and finishes the activity.
	 * 
	 * @param selectedRef
	 *            The point that was selected.
	 */
	private void returnLocation(final RouteOption selectedRef) {
		// Only latitude and longitude are copied from the route option's coordinate into the
		// location.
		Location location = new Location("GaltaDor");
		location.setLatitude(selectedRef.getCoordinate().getLatitude());
		location.setLongitude(selectedRef.getCoordinate().getLongitude());

		ShopLocation requestBuilder = new ShopLocation()
				.setName(selectedRef.getName())
				.setRegion(selectedRef.getRegion())
				.setId(selectedRef.getId())
				.setLocation(location);

		// Set and finish
		TickeosLibrary.setLocationResult(this, requestBuilder);
		// The result is set before finish so it is in place when the calling screen resumes.
		finish();
	}

	/**
	 * Forces the keyboard to hide in the current window.
	 */
	/* package */void hideKeyboard() {
		// Uses the decor view's window token so the keyboard of this window is hidden.
		UiUtils.hideKeyboard(this, getWindow().getDecorView().getApplicationWindowToken());
	}
}
