package de.rendavia.mticket.view.edittext.zone;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;

import de.rendavia.mticket.view.edittext.LimitedEntryEditText;

/**
 * Subclass of common EditText for Zone Dialog
 */
public class ZoneEditText extends LimitedEntryEditText {

	public enum InputMode {
		LETTERS,
		NUMERIC,
		ALPHANUMERIC
	}

	private int minLength = 0;
	private int maxLength = 0;

	private InputMode inputMode = InputMode.ALPHANUMERIC;

	public ZoneEditText(Context context) {
		super(context);
	}

	public void setup(final int min, final int max, final String mode) {
		minLength = min;
		maxLength = max;
		inputMode = InputMode.ALPHANUMERIC;

		// A null mode or an unknown name throws and is caught, leaving ALPHANUMERIC, which keeps
		// the base input type.
		try {
			inputMode = InputMode.valueOf(mode.toUpperCase());
		} catch (Exception e) {
			// unknown or missing mode: keep ALPHANUMERIC
		}

		switch (inputMode) {
			case LETTERS:
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				break;

			case NUMERIC:
				setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
		}

		// These filters replace any set earlier; the mode filter runs before the length filter,
		// which a maximum of 0 (no length check) leaves out.
		final InputFilter[] filters = maxLength > 0
				? new InputFilter[]{new InputModeFilter(inputMode), new InputFilter.LengthFilter(maxLength)}
				: new InputFilter[]{new InputModeFilter(inputMode)};
		getAutoCompleteView().setFilters(filters);
	}

	@Override
	protected boolean isValid(CharSequence text) {
		// Both bounds are inclusive; a maximum of 0 sets none.
		return (maxLength == 0 || text.length() <= maxLength) && text.length() >= minLength;
	}
}
