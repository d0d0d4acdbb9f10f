/*
 * Input filter that rejects a whole insertion when any inserted character breaks the mode. NUMERIC
 * allows only digits and LETTERS allows only letters. Any other mode accepts everything.
 */
package de.rendavia.mticket.view.edittext.zone;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter for Zone Dialog
 */
public class InputModeFilter implements InputFilter {

	private ZoneEditText.InputMode mode;

	public InputModeFilter(ZoneEditText.InputMode mode) {
		this.mode = mode;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Returning an empty string drops the whole inserted range. Returning null keeps it
		// unchanged. For example, under NUMERIC, pasting "12a" inserts nothing.
		switch (mode) {
			case NUMERIC:
				for (int i = start; i < end; i++) {
					if (!Character.isDigit(source.charAt(i))) {
						return "";
					}
				}
				break;

			case LETTERS:
				for (int i = start; i < end; i++) {
					if (!Character.isLetter(source.charAt(i))) {
						return "";
					}
				}
				break;

			default:
				break;
		}

		return null;
	}
}
