/*
 * Wraps one inflated autocomplete text field in a layout and exposes it as a dialog edit field.
 * Text, hint and input type are passed straight through to the inner field. When the field gains
 * focus and a window has been supplied through setInputWindow, that window's keyboard is forced
 * visible and its layout resizes around it.
 */
package de.rendavia.mticket.view.edittext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.galtador.ui.R;

import de.rendavia.mticket.view.viewtypes.DialogViewType3;

public class BaseEditText extends RelativeLayout implements View.OnFocusChangeListener,
		DialogViewType3.EditField {

	private EosAutoCompleteTextView autoCompleteView;
	private Window inputWindow;

	public BaseEditText(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {

		// Attaching the inflated layout to this view makes its children ours, so the findViewById
		// calls below can find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.tickeos_autocomplete, this, true);
		ProgressBar progressBar = findViewById(R.id.tickeos_dialog_progress);
		// The shared layout has a progress bar, which this plain field never shows.
		progressBar.setVisibility(View.GONE);

		autoCompleteView = findViewById(R.id.tickeos_autocomplete_view);
		// Without this listener, focusing the field would not raise the soft keyboard.
		autoCompleteView.setOnFocusChangeListener(this);
	}

	public void setInputType(int type) {
		autoCompleteView.setInputType(type);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Before setInputWindow is called, or after it is given null, gaining focus does nothing
		// here.
		if (hasFocus && inputWindow != null) {
			inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public void setMessage(String mMessageText) {
		autoCompleteView.setText(mMessageText);
		// Puts the cursor after the last character so typing appends to the new text.
		autoCompleteView.setSelection(autoCompleteView.getText().length());
	}

	public String getText() {
		return autoCompleteView.getText().toString();
	}

	public void setInputWindow(Window inputWindow) {
		this.inputWindow = inputWindow;
	}

	public AutoCompleteTextView getAutoCompleteView() {
		return autoCompleteView;
	}

	public void setHint(String hint) {
		autoCompleteView.setHint(hint);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void start() {
		// Same cursor placement as setMessage, without changing the text.
		autoCompleteView.setSelection(autoCompleteView.getText().length());
	}
}
