/*
 * Hosts a LoginView in a fragment and backs it with a LoginPreferences store that persists the
 * entered credentials. onAttach creates the store once. onCreateView builds the view, registers
 * the store and then the fragment as login listeners, hides the register section and prefills the
 * stored credentials. The validator survives recreation through the saved bundle. When a restored
 * bundle lacks it, the fragment flags itself to finish, returns no view and pops the back stack
 * either at once, if already resumed, or in onResume.
 */
package de.allavan.uptrade.eoslib.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.galtador.ui.Diagnostics;
import app.galtador.ui.Session;

/**
 * A fragment showing the login view.
 */
@Deprecated
public class LoginFragment extends Fragment implements LoginView.LoginListener {
	private static final String	TAG	= LoginFragment.class.getSimpleName();

	/**
	 * Created once in onAttach and registered with the view, so every login click writes the
	 * credentials into it.
	 */
	private LoginPreferences	loginModel;

	private LoginView loginView;

	/**
	 * Set only while restoring without a saved validator; onCreateView and onResume both read it.
	 */
	private boolean				finishRequested;				/**< leave the fragment when it is resumed */
	private	LoginHelper			helper;							/**< holds the login preferences */
	/**
	 * Only ever assigned from the restored bundle, so it stays null on a first start.
	 */
	private	LoginValidator		validator;						/**< kept across recreation */

	/** onAttach
	 * Get the android app login preferences.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		/* avoid overwriting */
		if (this.loginModel == null) {
			// The null check keeps the existing store and helper if onAttach runs again on the
			// same instance.
			this.loginModel = new LoginPreferences(activity);
			this.helper = new LoginHelper(this.loginModel);
		}
	}

	/** onCreate
	 * Check whether this Fragment is reestablished (i.e. from flip screen).
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the fragment is being recreated, not started fresh.
		if (null != savedInstanceState) {

			/* the validator is only saved if one was set */
			if (savedInstanceState.containsKey("loginValidatior"))
				this.validator = savedInstanceState.getParcelable("loginValidatior");
			else {
				new StringBuilder("finish: later=false resumed=").append(this.isResumed());
				Diagnostics.note();
				this.finishRequested = true;
				// If already resumed, onResume will not run for this restore, so the pop happens
				// here; otherwise onResume does it.
				if (this.isResumed())
					this.getFragmentManager().popBackStack();
			}

			return;
		}
	}

	/** onSaveInstanceState
	 * Keep the validator across recreation.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writing the key only when a validator exists is what lets containsKey in onCreate tell
		// the two cases apart; both places must use the identical key string.
		if (null != this.validator)
			outState.putParcelable("loginValidatior", this.validator);
	}

	/** onResume
	 * If requested, finish immediately.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Diagnostics.trace();
		if (this.finishRequested)
			this.getFragmentManager().popBackStack();
	}

	/** onCreateView
	 * Build the login view, prefilled with the stored credentials.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// While a finish is pending, no view is built and the store is never registered as a
		// listener.
		if (this.finishRequested)
		{
			Diagnostics.note();
			return null;
		}

		this.loginView = new LoginView(this.getActivity());
		// Listeners are notified in the order added, so the store saves the credentials before
		// this fragment's onLogin runs.
		this.loginView.addLoginListener(this.loginModel);
		this.loginView.addLoginListener(this);
		this.loginView.hideRegisterSection();
		// setCredentials also sets the login button state; with nothing stored, both getters
		// return null.
		this.loginView.setCredentials(this.loginModel.getUsername(), this.loginModel.getPassword());

		return this.loginView;
	}

	/** onLogin
	 * Reset the login confirmation if a validator is set.
	 */
	@SuppressWarnings("unused")
	@Override
	public final void onLogin(final String username, final String password, final boolean stayLoggedIn) {
		if (null == this.validator)
			return;

		/* remember that there was no validation */
		this.loginModel.clearLoginConfirmed();
		final Activity activity = this.getActivity();
	}

	/** LoginValidator
	 * Parcelable validator kept by this fragment.
	 */
	public interface LoginValidator extends Parcelable {
	}

	/**
	 * Helper holding the login preferences of the fragment.
	 */
	private final class LoginHelper {

		/** fragment
		 * The associated fragment.
		 */
		private LoginFragment fragment;

		/** loginModel
		 * Where the login values are stored.
		 */
		private final LoginPreferences loginModel;

		/** session
		 * not set yet
		 */
		private Session session;

		/** LoginHelper
		 * Compose a helper with the storage of the login values.
		 * @param loginStore
		 */
		public LoginHelper(final LoginPreferences loginStore) {
			this.fragment = LoginFragment.this;
			this.loginModel = loginStore;
			this.session = null;
		}
	}
}
