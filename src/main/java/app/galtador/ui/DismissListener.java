/*
 * Dialog button listener that closes whichever dialog the click came from.
 */
package app.galtador.ui;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
