package de.allavan.uptrade.android.galtador.mobileshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryNavigationDrawerHandler;

import app.galtador.ui.ActivityLocator;
import app.galtador.ui.Locator;
import app.galtador.ui.ProductRecord;
import app.galtador.ui.RouteOption;
import app.galtador.ui.StationOption;
import app.galtador.ui.TimetableEntry;
import app.galtador.ui.TripSection;

import java.util.List;

/**
 * Represents the mobile tickeos library configurator.
 */
public class TickeosHelper {

	/** Hiding ctor. */
	private TickeosHelper() {
	}

	/**
	 * Initializes the library.
	 * 
	 * @param context
	 *            The context in which the library is initialized.
	 */
	public static void initialize(final Context context) {
		// Fails fast when the "sbs-live" backend key is not configured, since every later call
		// names it.
		if (!TickeosLibrary.getBackendKeys(context).contains("sbs-live")) {
			throw new RuntimeException("Backend sbs-live does not exist");
		}

		// Select the backend and synchronize the products
		TickeosLibrary.setBackend(context, "sbs-live");
		// Runs after setBackend, so products are synchronized for the selected backend.
		TickeosLibrary.syncProducts(context, true);
		// Create the drawer handler
		// ===================================================================
		TickeosLibraryNavigationDrawerHandler drawerHandler = new NavigationDrawerController("mticket");
		// The drawer marks "mticket" as active, matching the ID that MticketTab is registered
		// under.
		TickeosLibrary.setNavigationDrawerHandler(drawerHandler);

		// Setup the back-pressed handler
		// ===================================================================
		TickeosActivity.setOnBackPressedListener(new BackPressedHandler(context));

		// Setup the journey planner configuration
		// ===================================================================
		try {
			// Journey planner links open the timetable tab. On IllegalArgumentException or
			// SecurityException no planner intent is set.
			Intent customIntent = MainTabActivity.createIntent("timetable", null);
			TickeosLibrary.setJourneyPlannerIntent(context, "sbs-live", customIntent);
		} catch (IllegalArgumentException | SecurityException e) {
			// The journey planner intent is left unset
		}

		// Setup the location picker
		// ===================================================================
		try {
			// Location fields of the library's forms open the station picker.
			Intent pickerIntent = new Intent(context, StationPickerActivity.class);
			TickeosLibrary.setLocationPickerIntent(context, "sbs-live", pickerIntent);
		} catch (IllegalArgumentException | SecurityException e) {
			// The location picker intent is left unset
		}
	}

	/**
	 * Handles the tickeos result code.
	 * 
	 * @param callbackActivity
	 *            The activity on which the "show product" call was made.
	 * @param requestCode
	 *            The request code of the finished call.
	 * @param resultCode
	 *            The result code the call returned.
	 * @return A value indicating whether the result was handled.
	 */
	public static boolean handleKeyResult(final MainTabActivity callbackActivity, final int requestCode, final int resultCode) {
		// Only request code 33 with result code 3 exits the app. Every other combination returns
		// false, leaving it to the caller.
		switch (requestCode) {
		case 33:
			switch (resultCode) {
			case 3:
				// Exit the app
				callbackActivity.exitApp();
				return true;
			}
		}

		return false;
	}

	/**
	 * Purchases all tickeos products in the specified timetable entry.
	 * 
	 * @param context
	 *            The context from which the products are requested.
	 * @param entry
	 *            The entry to update.
	 * @throws InterruptedException
	 *             If the current thread was interrupted.
	 */
	public static void purchaseProducts(final Context context, final TimetableEntry entry) throws InterruptedException {
		List<ProductRecord> products = entry.getProducts();
		final int productCount = products.size();

		for (int productIdx = 0; productIdx < productCount; productIdx++) {
			ProductRecord productRecord = products.get(productIdx);

			// Check if the thread was canceled
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			// Skip products that are already resolved
			if (!productRecord.isResolved()) {
				// Lookup priority is preset first, then shop product ID, then tariff key.
				if (productRecord.getPreset() != null) {
					// Preset products need no request
					productRecord.setResolved(true);
				} else if (productRecord.getShopProductId() != null) {
					// Get the product from a mobile shop request
					ShopProductRequest request = new ShopProductRequest().setProductId(productRecord.getShopProductId());
					productRecord.setPurchasable(TickeosLibrary.purchaseableProduct(context, request));
				} else {
					// Get the product from a tariff request
					String tariffKey = productRecord.getOverrideTariffKey() != null
							? productRecord.getOverrideTariffKey() : productRecord.getTariffKey();
					TariffProductRequest request = new TariffProductRequest().setTariffKey(tariffKey)
							.setTariffZone(productRecord.getTariffZone())
							.setTariffLevel(productRecord.getTariffLevel());
					productRecord.setPurchasable(TickeosLibrary.purchaseableProduct(context, request));
				}

				// Copy the first section's data
				TripSection from = entry.getFirstSection();

				// Entries without a first section leave origin and departure time unchanged.
				if (from != null) {
					// Copy the origin
					RouteOption origin = from.getDeparture().getPoint();
					// Only station points are copied as origin; other point kinds leave the origin
					// as it was.
					if (origin instanceof StationOption) {
						productRecord.setOrigin(origin);
					}

					// Copy the time
					productRecord.setDepartureTime(from.getDeparture().getTime().getValue());
				}

				// Copy the last section's destination
				TripSection to = entry.getLastSection();

				if (to != null) {
					RouteOption destination = to.getArrival().getPoint();
					// As with the origin, only station points are copied as destination.
					if (destination instanceof StationOption) {
						productRecord.setDestination(destination);
					}
				}

				// Runs for every record that was unresolved on entry, whichever path fetched it.
				productRecord.markResolved();
			}
		}
	}

	/**
	 * Displays the product.
	 * 
	 * @param context
	 *            The context from which the product should be displayed.
	 * @param product
	 *            The product to display.
	 */
	public static void showProduct(final Context context, final ProductRecord product) {
		// Same priority as purchaseProducts: preset, then shop product ID, then tariff.
		if (product.getPreset() != null) {
			// Show the preset product
			PresetProductRequest request = new PresetProductRequest().setProductKey(
					product.getPreset().getProductKey()).setVariantKey(product.getPreset().getVariantKey())
					.setContextKey(product.getPreset().getContextKey());
			// context must be an Activity; any other Context fails the cast with
			// ClassCastException.
			TickeosLibrary.showProduct((Activity) context, request, false);
		} else if (product.getShopProductId() != null) {
			// Get the product from a mobile shop request
			ShopProductRequest request = new ShopProductRequest()
			.setProductId(product.getShopProductId())
			.setValidity(product.usesAlternativeValidity() ? product.getAlternativeValidity() : product.getValidity())
			.setOptions(product.getOptions());
			// Origin and destination are optional; a missing one leaves the request without that
			// location.
			RouteOption fromOption = product.getOrigin();
			if (fromOption != null) {
				request.setOrigin(new ShopLocation().setId(fromOption.getId()).setName(fromOption.getShortName()));
			}
			RouteOption toOption = product.getDestination();
			if (toOption != null) {
				request.setDestination(new ShopLocation().setId(toOption.getId()).setName(toOption.getShortName()));
			}

			TickeosLibrary.showProduct((Activity) context, request, false);
		} else {
			// Get the product from a tariff request
			TariffProductRequest request = new TariffProductRequest().setTariffKey(product.getTariffKey())
					.setTariffZone(product.getTariffZone()).setTariffLevel(product.getTariffLevel())
					.setValidity(product.usesAlternativeValidity() ? product.getAlternativeValidity() : product.getValidity())
					.setOptions(product.getOptions());
			// Set after the builder chain, so the override key replaces the one set above.
			if (product.getOverrideTariffKey() != null) {
				request.setTariffKey(product.getOverrideTariffKey());
			}

			RouteOption fromOption = product.getOrigin();
			if (fromOption != null) {
				request.setOrigin(new ShopLocation().setId(fromOption.getId()).setName(fromOption.getShortName()));
			}
			RouteOption toOption = product.getDestination();
			if (toOption != null) {
				request.setDestination(new ShopLocation().setId(toOption.getId()).setName(toOption.getShortName()));
			}

			TickeosLibrary.showProduct((Activity) context, request, false);
		}
	}

	/**
	 * Creates a new locator.
	 * 
	 * @param activity
	 *            The activity for which the locator is activated.
	 * @return An initialized locator.
	 */
	public static Locator createLocator(final Activity activity) {
		return new ActivityLocator(activity);
	}

	/**
	 * Creates the intent to the mTickets dashboard.
	 * 
	 * @param extras
	 *            The extras that should be used for creating the intent.
	 * @return The intent to start the mTickets dashboard.
	 */
	public static Intent createDashboardIntent(final Bundle extras) {
		// Create a new builder for the base intent
		TickeosIntentBuilder builder = new TickeosIntentBuilder(extras);

		// We're setting the root action to the dashboard
		builder.rootAction(TickeosLibrary.LibraryAction.SHOW_DASHBOARD);

		// Create the actual intent entry
		return builder.create(EosApplication.getInstance());
	}
}
