/*
 * Adds a validity check to the base field and reports each text change as valid or invalid to a
 * registered callback. The text listener exists only while the view is attached to a window, so
 * changes made while detached are not reported. Subclasses decide validity through isValid.
 */
package de.rendavia.mticket.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import de.rendavia.mticket.view.edittext.zone.ZoneCompoundView;

/**
 * Subclass of BaseEditText which limits input length and supports change listener
 */
public abstract class LimitedEntryEditText extends BaseEditText implements TextWatcher {

	/**
	 * Must be a ZoneCompoundView whenever it is non-null, because onTextChanged casts it to one.
	 */
	protected EntryCallback callback;

	public LimitedEntryEditText(Context context) {
		super(context);
	}

	public void setCallback(final EntryCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach, so a detached view holds no listener on its
		// own field.
		getAutoCompleteView().addTextChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getAutoCompleteView().removeTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// not implemented
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A null callback lets text be set without reports, as ZoneCompoundView.setValueAt does.
		if (callback == null) {
			return;
		}

		if (s == null) {
			return;
		}

		// Both outcomes pass the full current text, not just the changed range.
		if (isValid(s)) {
			((ZoneCompoundView) callback).onValidText(s.toString());
		} else {
			((ZoneCompoundView) callback).onInvalidText(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// not implemented
	}

	protected abstract boolean isValid(CharSequence text);

	public interface EntryCallback {
	}
}
