/*
 * Keeps the login button's enabled state in step with the input fields. LoginView attaches one
 * instance to both the username and the password field. After any edit it calls back into the
 * view's updateLoginButton. Only afterTextChanged acts, because the check needs only the final
 * text.
 */
package de.allavan.uptrade.eoslib.login;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginTextWatcher implements TextWatcher {

	/* ------------------------------------------------------------------------------------------------------------- *\
	 * Internal Resources
	 * ------------------------------------------------------------------------------------------------------------- */

	/** loginView
	 * the view whose login button is updated.
	 */
	private LoginView loginView;

	/** LoginTextWatcher
	 * Watch the input fields of the given login view.
	 * @param loginView [inject] reference
	 */
	LoginTextWatcher(final LoginView loginView) {
		// Receives the view while its field initializer runs; callbacks only arrive after the
		// constructor has attached the watcher, by which point the fields are looked up.
		this.loginView = loginView;
	}

	/* ------------------------------------------------------------------------------------------------------------- *\
	 * Callbacks
	 * ------------------------------------------------------------------------------------------------------------- */

	/** afterTextChanged
	 * Update the login button state after a field was changed.
	 */
	@Override
	public final void afterTextChanged(final Editable s) {
		// Fires for either field; the view reads both fields itself, so the Editable is ignored.
		this.loginView.updateLoginButton();
	}

	/** beforeTextChanged
	 * No logic is required if some text was changed.
	 */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	/** onTextChanged
	 * No logic is required if some text was changed.
	 */
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

}
