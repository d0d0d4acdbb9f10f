package de.rendavia.mticket.fragment.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.password.PasswordChangeResult;
import de.rendavia.mticket.model.password.PasswordState;
import de.rendavia.mticket.request.password.PasswordChangeRequest;
import de.rendavia.mticket.request.password.PasswordStateRequest;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldListBuilder;
import de.rendavia.mticket.view.FormField;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;

import java.util.List;

/**
 * Fragment to change the login credentials.
 *
 * Works as follows:
 * 1. Loads the form description (via REST)
 * 2. Inflates the form to edit the data.
 * 3. Posts the form (via REST)
 *
 */
public class PasswordChangeFragment extends BaseFragment
        implements View.OnClickListener, TickeosActivity.OnBackPressedListener,
            FormField.FieldListener
{

    private LinearLayout formArea;
    private FieldListBuilder formBuilder;
    FieldHandler passwordForm;
    /**
     * Set on the first user edit and read by the back-press warning and the data callback. It is
     * package-visible for the callbacks.
     */
    boolean dirty;
    /**
     * True while fields are built from the server model, so their change events don't count as
     * user edits.
     */
    private boolean populating;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_passwordchange, container, false);

        // get the bar elements
        progressBar = v.findViewById(R.id.tickeos_progressbar_big_bar);
        progressText = v.findViewById(R.id.tickeos_progressbar_big_text);
        formArea = v.findViewById(R.id.tickeos_passwordchange_inflation_area);

        mProgressbarHorizontal = v.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = v.findViewById(R.id.progressbar_text);

        formBuilder = new FieldListBuilder(this, formArea, false);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // disable the right header button
        getNavigationController().setActionEnabled(false);

        // start progress bar
        updateProgressBar(true, "");
        getNavigationController().setSubtitle("");

        // progress text
        int message = R.string.progress_passwordchange_fields;

        // hide form area and show big progress bar
        formArea.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // with text below
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);

        // send request with callback
        PasswordStateRequest request = new PasswordStateRequest(mActivity);
        // The form is reloaded from the server on every start. Saving stays disabled until the
        // data callback enables it.
        new RequestExecutor<>(dataCallback).execute(request);

        // Lets this fragment intercept back presses while it is started.
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.headline_passwordchange);
        getNavigationController().setActionButton(getString(R.string.button_save), this);
        getNavigationController().setActionEnabled(false);
        getNavigationController().setSubtitle("");
    }

    public void showFormArea() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        formArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    /**
     * Will display a popup window on back press if there was
     * any changes made to the form input fields.
     */
    @Override // TickeosActivity.OnBackPressedListener
    public boolean onBackPressed() {
        // Returning false hands the back press to the activity. Returning true consumes it while
        // the warning dialog is shown.
        if (!isVisible() || !dirty) {
            // passback to activity only if fragment is visible
            return false;
        }

        // warning dialog
        final AlertDialog.Builder builder = InfoDialogs.createInfoDialog(mActivity);
        builder.setMessage(getString(R.string.customer_data_save_dialog_text))
                .setTitle(null);

        // button save
        builder.setPositiveButton(R.string.button_save, new SaveConfirmListener(this));

        // button discard
        builder.setNegativeButton(R.string.customer_data_save_dialog_button_dismiss, new SaveCancelListener(this));

        // remove the centered info text
        builder.setNeutralButton("", null);

        builder.show();
        return true;
    }

    /**
     * save changes on
     * screen touch at save button
     */
    @Override // View.OnClickListener
    public void onClick(View v) {
        // Focus is cleared first so no field is still being edited when the form is validated and
        // written out.
        Activity activity = getActivity();
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        saveChanges();
    }

    /**
     * Shared by the save button and the save option of the back-press dialog. Nothing happens
     * while no form is loaded.
     */
    final void saveChanges() {
        // save entered data only if the form has no errors
        if (passwordForm == null || passwordForm.validate(true)) {
            return;
        }

        // disable button on the top of the screen
        getNavigationController().setActionEnabled(false);

        // hide all keyboards
        UiHelper.hideKeyboard(this.getActivity());

        // show progress
        updateProgressBar(true, getString(R.string.dialog_progress_wait_passwordchange_save));
        getNavigationController().setSubtitle("");

        JsonObject o = new JsonObject();
        // The form values become the JSON request body.
        passwordForm.applyJson(o, false, false);
        LogCat.v("CustomerLoginCredentialsFragment", "executeSaveRequest()");

        // send dynamic content to REST and parse server
        // response callback (via RequestExecutor)
        PasswordChangeRequest request = new PasswordChangeRequest(mActivity, o);
        new RequestExecutor<>(saveCallback).execute(request);
    }

    @Override // FormField.FieldListener
    public void onFieldChanged(FormField field) {
        if (populating) {
            // field is loaded from model, ignore
            return;
        }

        // remember state for warning dialog
        dirty = true;
        // The first edit enables saving and shows the unsaved-changes hint.
        getNavigationController().setActionEnabled(true);
        getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
    }

    /**
     * Inflates the dynamic form description and
     * fill the groups form model.
     *
     * @param list form model description
     */
    static void onPasswordDataLoaded(PasswordChangeFragment fragment, List list) {

        // Set before the reset so that change events fired while fields are rebuilt are ignored.
        fragment.populating = true;

        // Remove all views from our dynamic form
        fragment.formBuilder.reset();

        if (list == null) {
            // On a null list the form stays empty and populating stays true, so later field
            // changes don't mark it dirty.
            LogCat.e("CustomerLoginCredentialsFragment", "Server returning invalid response");
            return;
        }

        // build fields with layout inflation
        fragment.formBuilder.addBlocks(list);

        // bind view to object model
        fragment.passwordForm = new DefaultFieldHandler(fragment.mActivity, fragment.formBuilder.build(), null, fragment);
        // Cleared only after the handler is bound, so events from building the fields never set
        // dirty.
        fragment.populating = false;
    }

    /**
     * Request success with progress bar and form handler
     */
    private final RequestExecutor.ResultListener<PasswordState> dataCallback = new PasswordDataCallback(this);

    /**
     * Both callbacks are created once per fragment instance and keep a reference to it.
     */
    private final RequestExecutor.ResultListener<PasswordChangeResult> saveCallback = new PasswordSaveCallback(this);

    @Override
    public boolean isAuthenticationRequired() {
        // Changing the password needs a logged-in session.
        return true;
    }
}
