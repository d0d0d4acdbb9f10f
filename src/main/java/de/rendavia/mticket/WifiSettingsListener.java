/*
 * Dialog button listener that starts the system Wi-Fi settings screen from the context it was
 * given, whichever button was pressed; ErrorDialogs attaches it to the positive button for
 * no-network errors.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * OnClickListener that opens the Wi-Fi settings of the device
 */
class WifiSettingsListener implements DialogInterface.OnClickListener {
	final Context context;

	WifiSettingsListener(final Context context) {
		this.context = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
		context.startActivity(wifiSettingsIntent);
	}
}
