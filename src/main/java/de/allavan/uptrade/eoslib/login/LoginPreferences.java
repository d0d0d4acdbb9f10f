package de.allavan.uptrade.eoslib.login;

import android.content.Context;
import android.content.SharedPreferences;

import de.rendavia.mticket.crypto.CipherUtil;
import de.rendavia.mticket.crypto.PrefCipherKey;

import app.galtador.ui.Diagnostics;

/**
 * A backing store for login credentials.
 */
@Deprecated
public class LoginPreferences implements LoginView.LoginListener {

	/** TAG
	 * Show the actual class in log cat.
	 */
	private static final String TAG = LoginPreferences.class.getSimpleName();

	/** preferences
	 * Shared preferences holding the credentials.
	 */
	private final SharedPreferences preferences;

	/** passwordKey
	 * The key the password is stored encrypted under.
	 */
	private final PrefCipherKey passwordKey;

	/** dirty
	 * Unused state flag.
	 */
	@SuppressWarnings("unused")
	private boolean dirty = false;

	/** LoginPreferences
	 * Open the shared preferences that hold the login data.
	 * @param context of the parent activity
	 */
	public LoginPreferences(final Context context) {
		super();
		this.preferences = context.getSharedPreferences("mTicketPreferences", Context.MODE_PRIVATE);
		this.passwordKey = new PrefCipherKey(context, "password");
	}

	/* ------------------------------------------------------------------------------------------------------------- *\
	 * Service
	 * ------------------------------------------------------------------------------------------------------------- */

	/** getUsername
	 * Read the cached username, don't expect the user to see the forms every time.
	 * @return the stored username or null
	 */
	public final String getUsername() {
		return this.preferences.getString("username", null);
	}

	/** getPassword
	 * Read the cached password, don't expect the user to see the forms every time.
	 * @return the stored password or null
	 */
	public final String getPassword() {
		return CipherUtil.decrypt(this.preferences.getString("password", null), this.passwordKey);
	}

	/** clearLoginConfirmed
	 * Mark the login as not confirmed.
	 */
	public final void clearLoginConfirmed() {
		this.preferences.edit().putBoolean("login_confirmed", false).commit();
	}

	/** onLogin
	 * A login attempt was made, store the entered values; the password only encrypted, and only to
	 * stay logged in.
	 */
	@Override
	public final void onLogin(final String username, final String password, final boolean stayLoggedIn) {
		Diagnostics.trace();
		this.preferences.edit()
		.putString("username", username)
		.putString("password", stayLoggedIn ? CipherUtil.encrypt(password, this.passwordKey) : null)
		.putBoolean("stay_logged_in", stayLoggedIn)
		.commit();
	}
}
