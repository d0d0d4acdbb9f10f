/*
 * Shows a form defined by a server-supplied layout and submits what the user enters. onStart
 * either requests the layout through loadEntitlement or builds the form with applyEntitlement.
 * applyEntitlement turns each LayoutBlock into a FieldBlock, hands them to a DefaultFieldHandler
 * kept in entitlementView, and then refills captured values, restores saved state, replays
 * deferred activity results and shows pending errors. The Send button validates the form, collects
 * the fields into a JsonObject and posts it with a LinkExternalSubmitRequest. The package's
 * callback and listener classes act on this fragment through the package-visible entitlement and
 * entitlementView fields.
 */
package de.rendavia.mticket.fragment.linkexternal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.RequestExecutor.ResultListener;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.model.linkexternal.ExternalLinkErrors;
import de.rendavia.mticket.model.linkexternal.ExternalLinkLayout;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.request.linkexternal.LinkExternalRequest;
import de.rendavia.mticket.request.linkexternal.LinkExternalSubmitRequest;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldBlock;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a form to fill personal information into mTicket
 */
public class LinkExternalEntitlementFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Key used both in the arguments and in the saved state for the loaded layout.
	 */
	public static final String EXTRA_EXTERNAL_ENTITLEMENT = LinkExternalEntitlementFragment.class.getName() + ".EXTERNAL_ENTITLEMENT";
	/**
	 * Saved-state flag that tells onCreate the field handler wrote its own state, which is
	 * restored once the form exists.
	 */
	private static final String EXTRA_HAVE_FIELDHANDLER = LinkExternalEntitlementFragment.class.getName() + ".HAVE_FIELDHANDLER";

	/**
	 * Holds one FieldBlock per layout block. applyEntitlement builds the form only while this list
	 * is empty, so blocks are created at most once per fragment instance.
	 */
	private List<FieldBlock> productViews = new ArrayList<FieldBlock>();
	private LinearLayout inflationArea;
	private ProgressBar bigProgressBar;
	private TextView bigProgressText;

	/**
	 * Holds the entered values captured in onPause and onClick; applyEntitlement fills them back
	 * into a rebuilt form.
	 */
	private JsonObject customerData;
	/**
	 * Holds the submit request's executor so onPause can cancel it while it runs; the layout load
	 * started by loadEntitlement is not kept here.
	 */
	private RequestExecutor<?> loadTask;

	private final ResultListener<ExternalLinkLayout> entitlementCallback = new EntitlementLoadCallback(this);

	ExternalLinkLayout entitlement;
	/**
	 * Saved bundle held until the form exists; applyEntitlement restores it once and then clears
	 * it.
	 */
	private Bundle savedState;
	private final ResultListener<ExternalLinkErrors> submitCallback = new SubmitCallback(this);
	/**
	 * Errors passed in the arguments under "errors"; they are shown once on the built form and
	 * then cleared.
	 */
	private ArrayList<PriceError> errors = null;
	FieldHandler entitlementView;
	/**
	 * True between onStart and onStop. Activity results that arrive outside that window, or before
	 * the form exists, are deferred.
	 */
	private boolean started;


	public LinkExternalEntitlementFragment() {
		super();

		initArguments();
	}

	@Override
	public void onFieldActivityResult(FieldIdentifier field, int requestCode, int resultCode, Intent data) {
		// A field result is dropped when the form has not been built.
		if (entitlementView != null) {
			entitlementView.dispatchActivityResult(field, requestCode, resultCode, data);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_link_external_entitlement, container, false);

		inflationArea = view.findViewById(R.id.tickeos_external_inflation_area);

		bigProgressBar = view.findViewById(R.id.tickeos_progressbar_big_bar);
		bigProgressText = view.findViewById(R.id.tickeos_progressbar_big_text);

		mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
		mProgressbarText = view.findViewById(R.id.progressbar_text);

		return view;
	}

	@Override
	public void onClick(View v) {
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}

		if (entitlementView != null) {
			// Submission goes ahead only when validate returns false.
			boolean invalid = entitlementView.validate(true);

			if (!invalid) {
				JsonObject personalData = new JsonObject();
				if (entitlementView != null) {
					entitlementView.applyJson(personalData, false, false);
				}
				customerData = personalData;

				// Send stays disabled and the progress overlay stays up until SubmitCallback hides
				// them and enables the button again.
				getNavigationController().setActionEnabled(false);
				ProgressHelper.show(getActivity());

				updateProgressBar(true, getString(R.string.dialog_progress_wait_message_customer_data));

				LinkExternalSubmitRequest request = new LinkExternalSubmitRequest(mActivity, 
						personalData);

				final RequestExecutor<ExternalLinkErrors> requestExecutor = new RequestExecutor<ExternalLinkErrors>(submitCallback);
				requestExecutor.execute(request);

				loadTask = requestExecutor;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle loaderArgs = getArguments();

		// savedState is kept only when the handler flag was written, so no restore is attempted on
		// a bundle without field state.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(EXTRA_HAVE_FIELDHANDLER)) {
				savedState = savedInstanceState;
			}

			entitlement = savedInstanceState.
					getParcelable(EXTRA_EXTERNAL_ENTITLEMENT);
		}

		// The saved state takes precedence. The arguments are the fallback, for example when
		// EntitlementLoadCallback copied the layout into them.
		if (loaderArgs != null && entitlement == null) {
			entitlement = loaderArgs.getParcelable(EXTRA_EXTERNAL_ENTITLEMENT);
		}

		if (loaderArgs != null) {
			errors = loaderArgs.getParcelableArrayList("errors");
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.removeItem(R.id.tickeos_main_menu_info);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Even when no form exists, customerData becomes an empty object. onStart then goes
		// through applyEntitlement, which still falls back to loadEntitlement when no layout is
		// present.
		JsonObject personalData = new JsonObject();
		if (entitlementView != null) {
			entitlementView.applyJson(personalData, false, false);
		}
		customerData = personalData;

		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (entitlementView != null) {
			entitlementView.resume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Bundle args = getArguments();
		// The layout goes into the saved state only when the arguments do not already carry it.
		if(args.getParcelable(EXTRA_EXTERNAL_ENTITLEMENT) == null) {
			outState.putParcelable(EXTRA_EXTERNAL_ENTITLEMENT, entitlement);
		}
		
		if (entitlementView != null) {
			outState.putBoolean(EXTRA_HAVE_FIELDHANDLER, true);
			entitlementView.saveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// A load is started only when nothing is known yet. In every other case applyEntitlement
		// builds or refreshes the form, and it loads by itself if the layout is still missing.
		if (customerData == null && entitlement == null) {
			loadEntitlement();
		} else {
			applyEntitlement();
		}

		started = true;
		// Results deferred while the fragment was stopped are replayed once started is true.
		replayDeferredActivityResults();
	}


	@Override
	public void onStop() {
		started = false;
		super.onStop();
	}

	@Override
	protected void setupNavigation() {
		getNavigationController().reset();
		getNavigationController().setTitle((CharSequence) getString(R.string.tickeos_option_login_description));
		getNavigationController().setActionButton(getString(R.string.btn_send), this);
		// Send starts disabled; applyEntitlement enables it once a field handler exists.
		getNavigationController().setActionEnabled(false);
	}

	@Override
	public void notifyFieldPermissionRequired(String permission) {
		super.notifyFieldPermissionRequired(permission);
		// The permission request runs at once only while the fragment is resumed; otherwise it is
		// left to the base class.
		if (isResumed()) {
			requestRequiredPermissionsNow();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are deferred until both the form exists and the fragment is started; onStart and
		// applyEntitlement replay them.
		if (entitlementView == null || !started) {
			deferActivityResult(requestCode, resultCode, data);
		} else {
			entitlementView.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Offers a retry: the positive button reloads the layout, and the negative button or a cancel
	 * pops the back stack.
	 */
	void showEntitlementError() {
		DialogInterface.OnCancelListener cancelListener = new CancelListener(this);

		new AlertDialog.Builder(mActivity)
		.setTitle(R.string.error_external_entitlement_title)
				.setMessage(R.string.error_external_entitlement_msg)
				.setOnCancelListener(cancelListener)
				.setPositiveButton(R.string.dialog_set, new RetryDialogListener(this))
				.setNegativeButton(R.string.dialog_cancel, new CancelDialogListener(this)).show();

		TrackingManager.getTracker().trackErrorEvent("global", getString(R.string.error_external_entitlement_msg));
	}

	@Override
	public boolean isAuthenticationRequired() {
		return true;
	}

	/**
	 * The result goes to EntitlementLoadCallback. The executor is not kept, so onPause does not
	 * cancel this load.
	 */
	void loadEntitlement() {

		updateProgressBar(true, "");
		bigProgressBar.setVisibility(View.VISIBLE);
		bigProgressText.setVisibility(View.VISIBLE);
		bigProgressText.setText(R.string.progress_external_entitlement_load_fields);

		LinkExternalRequest request = new LinkExternalRequest(mActivity);
		new RequestExecutor<ExternalLinkLayout>(entitlementCallback).execute(request);
	}

	final void applyEntitlement() {
		// Because of the size check, the form is built only on the first call that has a layout;
		// later calls only refresh the existing handler.
		if (entitlement != null && productViews.size() <= 0) {
			productViews.clear();

			List<LayoutBlock> blocks = entitlement.getLayoutBlocks();
			for (LayoutBlock block : blocks) {
				productViews.add(new FieldBlock(mActivity,
						block,
						this,
						false));
			}

			inflationArea.removeAllViews();

			for (FieldBlock view : productViews) {
				inflationArea.addView(view);
			}

			bigProgressBar.setVisibility(View.GONE);
			bigProgressText.setVisibility(View.GONE);

			entitlementView = new DefaultFieldHandler(mActivity, productViews, null, null);
		}


		if (entitlementView != null && customerData != null) {
			entitlementView.fillFields(customerData);
		}

		// Saved handler state is applied after the captured values and then dropped, so it is
		// restored only once.
		if (entitlementView != null && savedState != null) {
			entitlementView.restoreInstanceState(savedState);
			savedState = null;
		}


		// When the fragment is started but no form exists, deferred results are purged because
		// nothing can receive them.
		if (started) {
			if (entitlementView != null) {
				replayDeferredActivityResults();
			} else {
				purgeDeferredActivityResults();
			}
		}

		if (isResumed() && entitlementView != null) {
			entitlementView.resume();
		}

		if (errors != null) {
			entitlementView.handleErrors(errors);
			errors = null;
		}

		// Send is enabled only once a form exists. With neither a form nor a layout, for example
		// after values were captured before the layout arrived, loading starts again.
		if (entitlementView != null) {
			getNavigationController().setActionEnabled(true);
		} else if (entitlement == null) {
			loadEntitlement();
		}
	}
}
