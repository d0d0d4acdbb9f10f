/*
 * Builds a login form from a layout, wires the click and text listeners, and passes each login
 * click to the registered listeners in the order they were added. The shared text watcher enables
 * the login button only while both fields hold text, and prefilling through setCredentials goes
 * through the same check. Callers can hide the register section.
 */
package de.allavan.uptrade.eoslib.login;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.galtador.ui.R;

import java.util.ArrayList;

/**
 * A view that offers login facilities.
 * 
 */
@Deprecated
public class LoginView extends FrameLayout implements View.OnClickListener {

	private LinearLayout		loginParent;			/**< root layout of the login form */

	private EditText			userNameInput;			/**< the user will write her/his username here */
	private EditText			passwordInput;			/**< and the password here */
	private CheckBox			stayLoggedInBox;		/**< whether the user wants to stay logged in */
	private LinearLayout		registerLayout;			/**< register section */
	private View				registerDivider;		/**< divider above the register section */
	private Button				loginButton;			/**< login button */
	private Button				registerButton;			/**< register button */

	/**
	 * Keeps registration order, which is also notification order; addLoginListener refuses
	 * duplicates.
	 */
	private ArrayList<LoginListener>	loginListeners;
	private RegisterListener	registerListener;
	/**
	 * Field initializers run before the constructor body, so the watcher exists when it is
	 * attached to the fields.
	 */
	private final TextWatcher	textWatcher	= new LoginTextWatcher(this);

	private boolean		validated	= false;

	/** getUsername
	 * Get the username text field value.
	 */
	public String getUserName() {
		// Returns the current field text; an empty field gives an empty string.
		return this.userNameInput.getText().toString();
	}

	/** getPassword
	 * Get the password text field value.
	 */
	public String getPassword() {
		return this.passwordInput.getText().toString();
	}

	/** hideRegisterSection
	 * Do this for subclasses that do not implement the Register feature.
	 */
	public final void hideRegisterSection() {
		// GONE removes the section from layout entirely, so it takes no space.
		this.registerLayout.setVisibility(View.GONE);
		this.registerDivider.setVisibility(View.GONE);
	}

	/** LoginView
	 * A basic ticket eos login panel.
	 * Please call addLoginListener(LoginListener) and consume the onLogin callback then.
	 * @param context
	 */
	public LoginView(final Context context) {
		super(context);

		/* inflate the login layout */
		LayoutInflater.from(this.getContext()).inflate(R.layout.layout_login_view, this, true);

		/* look up the child views */
		loginParent = this.findViewById(R.id.tickeos_login_linear_parent);
		registerLayout = this.findViewById(R.id.tickeos_register_layout);
		registerDivider = this.findViewById(R.id.tickeos_register_divider);

		this.userNameInput = this.findViewById(R.id.tickeos_login_user);
		/* use email address as username, no use of the Username hint */
		this.userNameInput.setHint(R.string.eoslib_email_address);
		this.passwordInput = this.findViewById(R.id.tickeos_login_pass);
		this.stayLoggedInBox = this.findViewById(R.id.tickeos_login_chk_stay_logged_in);
		this.loginButton = this.findViewById(R.id.eoslib_login_btn_login);
		this.registerButton = this.findViewById(R.id.tickeos_login_btn_register);
		this.registerButton.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		/* stay logged in by default */
		this.stayLoggedInBox.setChecked(true);
		// Checkbox clicks also reach onClick, but only the login button id notifies listeners.
		this.stayLoggedInBox.setOnClickListener(this);
		// One watcher serves both fields, since the check reads both anyway.
		this.passwordInput.addTextChangedListener(this.textWatcher);
		this.userNameInput.addTextChangedListener(this.textWatcher);

		this.loginListeners = new ArrayList<LoginView.LoginListener>();
	}

	/** LoginListener
	 * A listener that is called when the user has pressed the login button.
	 */
	public interface LoginListener {

		/** onLogin
		 * Called with the entered credentials when the user has pressed the login button.
		 */
		public void onLogin(String username, String password, boolean stayLoggedIn);

	}

	/** RegisterListener
	 * Listener that can be set for the register button.
	 */
	public interface RegisterListener {
	}

	/** addLoginListener
	 * Add a login listener, ignore multiple registration of the same listener.
	 * @param listener
	 */
	public final void addLoginListener(final LoginListener listener) {
		// contains compares with equals, so adding the same fragment or store twice leaves one
		// entry.
		if (!this.loginListeners.contains(listener))
			this.loginListeners.add(listener);
	}

	/** setOnRegisterListener
	 * Store the listener for the register button; this view does not notify it.
	 * @param listener
	 */
	public void setOnRegisterListener(final RegisterListener listener) {
		this.registerListener = listener;
	}

	/** onClick
	 * Called when our buttons or the checkbox are clicked.
	 * Only the login button notifies the login listeners.
	 * @param clicked the clicked view
	 */
	@Override
	public void onClick(final View clicked) {
		final int clickedId = clicked.getId();
		// Register button and checkbox clicks fail the id test, so nothing is sent for them.
		if (R.id.eoslib_login_btn_login == clickedId && this.loginListeners.size() > 0)
			for (final LoginListener listener : this.loginListeners)
				listener.onLogin(this.getUserName(), this.getPassword(), this.stayLoggedInBox.isChecked());
	}

	/** setCredentials
	 * Set username and password and update the login button.
	 * @param username value
	 * @param password value
	 */
	public final void setCredentials(final String username, final String password) {
		this.userNameInput.setText(username);
		this.passwordInput.setText(password);
		// Example: a stored username with a null password leaves the button disabled.
		this.updateLoginButton();
	}

	/** updateLoginButton
	 * Called by the text change listener.
	 * Enables the login button only if both fields are filled.
	 */
	final void updateLoginButton() {
		// Example: "a" and "" disables the button; "a" and " " enables it, since spaces count as
		// text.
		if (this.userNameInput.getText().length() > 0 && this.passwordInput.getText().length() > 0) {
			this.loginButton.setEnabled(true);
			return;
		}
		this.loginButton.setEnabled(false);
	}

}
