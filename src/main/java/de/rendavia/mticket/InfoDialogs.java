/*
 * Gives an AlertDialog builder with the info title and a neutral dialog_set button whose null
 * listener only dismisses the dialog.
 */
package de.rendavia.mticket;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.galtador.ui.R;

public class InfoDialogs {
	public static AlertDialog.Builder createInfoDialog(final Context ctx) {
		final int none = BaseAlertDialog.NONE;
		return new AlertDialog.Builder(ctx).setNeutralButton(
				R.string.dialog_set,
				null).setTitle(R.string.info);
	}
}
