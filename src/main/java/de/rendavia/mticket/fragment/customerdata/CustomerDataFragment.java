package de.rendavia.mticket.fragment.customerdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.ContactLoader;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PermissionUtils;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.model.customer.CustomerField;
import de.rendavia.mticket.model.customer.CustomerSessionInfo;
import de.rendavia.mticket.model.customer.CustomerUpdate;
import de.rendavia.mticket.model.price.FieldDefinition;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.model.product.LayoutBlock;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.customer.CustomerSaveRequest;
import de.rendavia.mticket.request.customer.CustomerSessionRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldBlock;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewtypes.ProfileImageViewType;

import app.galtador.ui.R;
import app.galtador.ui.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment is capable to get and edit customer data from user. Customer data can be whether user
 * data in it's profile or customer data after selecting a product.
 */
public class CustomerDataFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TickeosActivity.OnBackPressedListener, FormField.FieldListener {
    /**
     * Key for the CustomerSessionInfo in both the arguments and the saved state. The load callback
     * also writes freshly loaded data into the arguments under this key.
     */
    public static final String customerDataKey = CustomerDataFragment.class.getCanonicalName() + ".CUSTOMER_DATA";
    /**
     * Set in the saved state only when a field handler existed, so onCreate knows the bundle also
     * carries field state to restore.
     */
    private static final String haveFieldHandlerKey = CustomerDataFragment.class.getCanonicalName() + ".HAVE_FIELDHANDLER";
    /**
     * Fields that may hold a profile photo. The same three are tried when a contact photo is
     * attached and when camera permission is granted. A field absent from the form is skipped.
     */
    private static final FieldDefinition[] contactFieldSpecs = {
            new FieldIdentifier(null, "customer_photo", "photo"),
            new FieldIdentifier(null, "customer", "photo"),
            new FieldIdentifier(null, "fields", "photo")
    };
    private ScrollView scrollView;
    /**
     * Customer data contains data of product if product is selected, or else customer data contains
     * user profile data.
     */
    CustomerSessionInfo customerData;
    /**
     * Product or profile requires authentication.
     */
    boolean authRequired;
    /**
     * Layout that hosts field views.
     */
    private LinearLayout fieldContainer;
    private ProgressBar loadingBar;
    private TextView loadingText;
    private AlertDialog dialog;
    /**
     * Handle that controls fields validation and transform customer data to form fields which can
     * be edit from user.
     */
    private FieldHandler fieldManager;
    /**
     * Indicates that the fragment has been started and
     * fieldManager references are valid.
     */
    private boolean started;
    /**
     * Set only by user edits while logged in and outside programmatic writes. It decides whether a
     * back press asks to save first.
     */
    private boolean dataChanged;
    /**
     * Stores customer data temporally while FieldManager is not initialized.
     */
    private JsonObject customerJson;
    /**
     * Bundle with field-handler state. populateFields consumes it once a handler exists, then
     * clears it.
     */
    private Bundle savedState;
    /**
     * Generates and handles suggestions component.
     */
    private CustomerDataAdapter suggestionAdapter;
    private List<FieldBlock> fieldViews = new ArrayList<>();
    /**
     * Only the save request is stored here, so onPause can cancel it while it runs. The load
     * request is not tracked.
     */
    private RequestExecutor<?> currentTask;
    /**
     * True while this class writes into fields itself, so those writes are not counted as user
     * changes.
     */
    private boolean ignoringChanges;
    /**
     * Contact data that arrived while the fragment was stopped. It is applied on the next
     * populateFields and then cleared.
     */
    private HashMap<String, String> pendingContactData = null;
    private String trackingSaveLabel = "";
    /**
     * Callback for get customer data from server.
     */
    private final RequestExecutor.ResultListener<CustomerSessionInfo> loadCallback = new CustomerDataLoadCallback(this);

    /**
     * Callback for save customer data to server.
     */
    private final RequestExecutor.ResultListener<CustomerUpdate> saveCallback = new CustomerSaveCallback(this);
    /**
     * Errors passed in from verification. They are shown once on the next populateFields, then
     * cleared.
     */
    private ArrayList<PriceError> pendingErrors = null;

    public CustomerDataFragment() {
        initArguments();
        // Required empty public constructor
    }

    /**
     * Pass errors which returns from VerifyFragment to this Fragment.
     *
     * @param errors, Errors which returns from verification process. Errors can be null.
     */
    public CustomerDataFragment(ArrayList<PriceError> errors, CustomerSessionInfo customerSessionInfo) {
        // Both values go into the arguments so a recreated fragment gets them back. The error list
        // may be null.
        initArguments().putParcelableArrayList("errors", errors);
        initArguments().putParcelable(CustomerDataFragment.customerDataKey, customerSessionInfo);
    }

    /**
     * Send a GET request in order to receive Customer Data from server.
     */
    final void loadCustomerData() {
        // Progress views are touched only while attached. The request is sent either way.
        if (getContext() != null) {
            updateProgressBar(true, "");

            Context context = getContext();
            loadingBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            int str = MobileShopSession.isFullyLoggedIn(context) ? R.string.progress_customerdata_load_loggedin
                    : R.string.progress_customerdata_load_loggedout;
            loadingText.setText(str);
        }
        CustomerSessionRequest request = new CustomerSessionRequest(mActivity);
        // The result goes to loadCallback, which drops it unless the fragment is visible.
        new RequestExecutor<>(loadCallback).execute(new BaseHttpRequest[]{request});
    }

    /**
     * Get customer data from form fields and sends them to server in order to be stored there.
     */
    final void validateAndSave() {
        if (fieldManager != null) {
            // A true result means at least one field failed. The form then scrolls to the error
            // instead of sending.
            final boolean isInvalid = fieldManager.validate(true);
            if (!isInvalid) {
                // Kept in customerJson so the values are refilled if the view is rebuilt.
                customerJson = collectFormData();
                submitCustomerData(customerJson);
            } else {
                UiHelper.scrollToFirstInvalid(fieldManager, scrollView);
            }
        }
    }

    /**
     * Generate customer data fields and restore customer data to them.
     */
    final void populateFields() {
        // Every field write in this method is programmatic. onFieldChanged must not treat
        // them as user changes until the flag is cleared at the end.
        ignoringChanges = true;
        if (customerData != null) {
            // Field blocks are rebuilt from the layout blocks on each call, and a new handler is
            // created for them below.
            fieldViews.clear();
            for (LayoutBlock block : customerData.getLayoutBlocks()) {
                fieldViews.add(new FieldBlock(mActivity, block, this, false));
            }
            fieldContainer.removeAllViews();
            // The contact picker button appears only when no authentication is required, the
            // backend enables it, and contacts can be read. It sits above all field blocks.
            if (!authRequired &&
                    BackendRegistry.getActiveBackend().isFillWithContactEnabled() &&
                    PermissionUtils.hasContactsPermission(getActivity())) {
                View fillWithContactView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.tickeos_block_fillwithcontact, fieldContainer, false);
                fillWithContactView.findViewById(R.id.tickeos_fillwithcontact)
                        .setOnClickListener(this);
                fieldContainer.addView(fillWithContactView);
            }
            for (FieldBlock blockView : fieldViews) {
                fieldContainer.addView(blockView);
            }
            loadingBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            fieldManager = new DefaultFieldHandler(mActivity, fieldViews, null, this);
        }
        // Order matters: first collected or loaded values, then contact data, then saved instance
        // state. Each later source overwrites earlier ones.
        if (fieldManager != null && customerJson != null) {
            fieldManager.fillFields(customerJson);
        }
        if (pendingContactData != null) {
            fillContactData(pendingContactData);
            pendingContactData = null;
        }
        if (fieldManager != null && savedState != null) {
            fieldManager.restoreInstanceState(savedState);
            savedState = null;
        }
        // Activity results that arrived before a handler existed are replayed once started. If
        // there is still no handler, they are dropped.
        if (started) {
            if (fieldManager != null) {
                replayDeferredActivityResults();
            } else {
                purgeDeferredActivityResults();
            }
        }

        // --- Resume manager
        if (isResumed() && fieldManager != null) {
            fieldManager.resume();
            requestRequiredPermissionsNow();
        }

        // ---pending Errors---
        if (pendingErrors != null) {
            fieldManager.handleErrors(pendingErrors);
            UiHelper.scrollToFirstInvalid(fieldManager, scrollView);
            pendingErrors = null;
        }

        // The save action and hint are restored only for unsaved user changes. With neither a
        // handler nor data, loading starts again.
        if (fieldManager != null) {
            //if something was changed in field manager show save action
            if (dataChanged) {
                getNavigationController().setActionEnabled(true);
                getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
            }
        } else if (customerData == null) {
            loadCustomerData();
        }

        ignoringChanges = false;
    }

    /**
     * Displays simple dialog, which appears if error occurs while loading customer data.
     */
    final void showLoadError() {
        // Cancelling and the negative button both leave the fragment. The positive button retries
        // the load.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.customer_data_get_error_title)
                .setMessage(R.string.customer_data_get_error_msg)
                .setOnCancelListener(new DismissCancelListener(this))
                .setPositiveButton(R.string.dialog_set,
                        new RetryClickListener(this))
                .setNegativeButton(R.string.dialog_cancel,
                        new DismissClickListener(this)).show();
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Comes from the customer data, either in onCreate or after a load.
        return authRequired;
    }

    @Override
    public void notifyFieldPermissionRequired(String permissionCode) {
        super.notifyFieldPermissionRequired(permissionCode);
        // Permissions are requested immediately only while resumed. Otherwise onResume or
        // populateFields requests them.
        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before a handler exists, or while stopped, are deferred. onStart and
        // populateFields replay them.
        if (fieldManager == null || !started) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }

        fieldManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Displays the dialog of the action to be carried out on pressing the back button.
     *
     * @return Boolean
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            View focusInput = getActivity().getCurrentFocus();
            if (focusInput != null) {
                focusInput.clearFocus();
            }
        }
        if (this.isVisible()) {
            // Only unsaved user changes hold back navigation. Returning true keeps the fragment;
            // false lets the back press through.
            if (dataChanged) {
                final AlertDialog.Builder saveAlert = InfoDialogs.createInfoDialog(mActivity)
                        .setMessage(getString(R.string.customer_data_save_dialog_text))
                        .setTitle(null);

                saveAlert.setPositiveButton(R.string.button_save, new SaveClickListener(this));
                saveAlert.setNegativeButton(R.string.customer_data_save_dialog_button_dismiss,
                        new DiscardClickListener(this));
                saveAlert.setNeutralButton("", null);
                saveAlert.show();

                return true;
            }
        }
        return false;
    }

    /**
     * Performs an action if the ContactLoader, or else the verify button was clicked.
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {

        View focusInput = getActivity().getCurrentFocus();
        if (focusInput != null) {
            focusInput.clearFocus();
        }

        // The contact button opens the picker. Any other view, including the action button set in
        // setupNavigation, triggers a save.
        if (v.getId() == R.id.tickeos_fillwithcontact) {
            showContactPicker();
            return;
        }

        TrackingManager.getTracker().trackButtonEvent(trackingSaveLabel);
        validateAndSave();
    }

    /**
     * Callback for ContactLoader.showContactPicker().
     */
    @Override
    protected void onContactDataReceived(HashMap<String, String> contactData) {
        // While stopped, the data is kept and populateFields applies it later.
        if (started) {
            fillContactData(contactData);
        } else {
            pendingContactData = contactData;
        }
    }

    /**
     * Restores customer data and pending errors from the saved state or the arguments.
     *
     * @param savedInstanceState Saved state of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            // Field state is restored only if a handler existed when the state was saved.
            if (savedInstanceState.getBoolean(haveFieldHandlerKey)) {
                // Activity destroyed by OS
                savedState = savedInstanceState;
            }
            // Customer data from the saved state takes precedence over the arguments.
            customerData = (CustomerSessionInfo) savedInstanceState.getParcelable(customerDataKey);
        }
        if (args != null && customerData == null) {
            customerData = (CustomerSessionInfo) args.getParcelable(customerDataKey);
        }

        if (customerData != null) {
            // Without data, authRequired stays false until the load callback sets it.
            authRequired = customerData.isAuthRequired();
        }

        if (args != null) {
            // Read on every creation. The errors show again after recreation as long as the
            // arguments still hold them.
            pendingErrors = args.getParcelableArrayList("errors");
        }
    }

    /**
     * Adjusts the menu of customer data fragment.
     *
     * @param menu     ActionBar Menu
     * @param inflater Instantiates a layout XML file into its corresponding View objects.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.tickeos_main_menu_info);
    }

    /**
     * Creates and configures an instance of the viewer, or else initiates the FieldManager follow
     * up to destruction.
     *
     * @param inflater           Instantiates a layout XML file into its corresponding View objects.
     * @param container          ViewGroup, parent view that the fragment's UI should be attached to.
     * @param savedInstanceState Activity destroyed by OS.
     * @return View, the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customerdata, container, false);
        scrollView = view.findViewById(R.id.tickeos_account_scrollview);
        fieldContainer = view.findViewById(R.id.tickeos_account_inflation_area);
        loadingBar = view.findViewById(R.id.tickeos_progressbar_big_bar);
        loadingText = view.findViewById(R.id.tickeos_progressbar_big_text);
        mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = view.findViewById(R.id.progressbar_text);

        // May be null. Kept for populateFields, which restores field state from it.
        savedState = savedInstanceState;
        // Loads only when neither collected form data nor session data is held. Otherwise the
        // fields are rebuilt from what is held.
        if (customerJson == null && customerData == null) {
            loadCustomerData();
        } else {
            // Activity restored by the system or resumed from BackStack
            populateFields();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses the suggestion dialog so it does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Clears any hint this fragment set on the shared navigation.
        getNavigationController().setSubtitle("");

        super.onDestroy();
    }

    /**
     * Passes an activity result of a field to the field handler.
     *
     * @param fieldIdentifier Describes a field Contact, Image, EditText.
     * @param requestCode     Activity result request and response code, that sent by other activities.
     * @param resultCode      Activity result request and response code, that sent by other activities.
     * @param data            Activity result intent data from other activities.
     */
    @Override
    public void onFieldActivityResult(FieldIdentifier fieldIdentifier, int requestCode, int resultCode, Intent data) {
        final FieldHandler fh = fieldManager;
        // Field results are dropped while no handler exists.
        if (fh != null) {
            fh.dispatchActivityResult(fieldIdentifier, requestCode, resultCode, data);
        }
    }

    /**
     * Reaction if an item was clicked.
     *
     * @param parent   The AdapterView or ListView.
     * @param view     View
     * @param position Position of item in the list.
     * @param id       Identification number of the item clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Suggestion values overwrite only properties already present in the collected data. No
        // new blocks or names are added. The updated data is then sent again.
        for (CustomerField field : suggestionAdapter.getCustomerDataItem(position).getFields()) {
            if (customerJson.has(field.getBlock())) {
                JsonObject jsonObject = customerJson.get(field.getBlock()).getAsJsonObject();
                if (jsonObject.has(field.getName())) {
                    jsonObject.addProperty(field.getName(), field.getValue());
                }
            }
        }

        submitCustomerData(customerJson);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stores the form data and cancels a running request.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Form values are captured here so they survive a view rebuild, for example on return from
        // the back stack.
        customerJson = collectFormData();
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }
    }

    /**
     * A unique request code is used for every request included on a request string. Collects
     * permissions intention by the user to allow usage of restricted actions at runtime.
     *
     * @param requestCode  Unique request code
     * @param permissions  Contains permissions intention by the user to allow usage of restricted
     *                     actions at runtime.
     * @param grantResults Contains permissions intention by the user to allow usage of restricted
     *                     actions at runtime.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // camera permission request
        if (requestCode == 12) {
            LogCat.v("CustomerDataFragment",
                    "CameraPermissionResult RequestCode: " + String.valueOf(requestCode));
            for (int i = 0; i < permissions.length; i++) {
                // 0 is PackageManager.PERMISSION_GRANTED. The camera is launched for every photo
                // field present in the form.
                if (permissions[i].equals(android.Manifest.permission.CAMERA)
                        && grantResults[i] == 0) {
                    // Permission granted

                    for (FieldDefinition identifier : contactFieldSpecs) {
                        FormField field = fieldManager.findField(identifier);
                        // The cast assumes any photo field that is found uses
                        // ProfileImageViewType.
                        ProfileImageViewType pivtCamera = field != null
                                ? (ProfileImageViewType) field.getViewType()
                                : null;
                        if (pivtCamera != null) {
                            pivtCamera.launchCamera();
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Initializes things.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The handler is null until data has loaded. In that case populateFields resumes it later.
        if (fieldManager != null) {
            fieldManager.resume();
            requestRequiredPermissionsNow();
        }

        if (getContext() != null) {
            if (MobileShopSession.isFullyLoggedIn(getContext()))
                TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_customer_data));
            else
                TrackingManager.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_native_register));
        }
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be
     * reconstructed in a new instance of its process is restarted.
     *
     * @param out The Bundle in which the state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        Bundle args = getArguments();
        // Customer data goes into the saved state only when the arguments do not already carry it.
        if (args.getParcelable(customerDataKey) == null) {
            out.putParcelable(customerDataKey, customerData);
        }
        final FieldHandler fh = fieldManager;
        if (fh != null) {
            // onCreate reads this flag to decide whether the bundle holds field state.
            out.putBoolean(haveFieldHandlerKey, true);
            fh.saveInstanceState(out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityResult defers while started is false, so this is set before replaying.
        started = true;
        replayDeferredActivityResults();
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    public void onStop() {
        // From here on, activity results and contact data are deferred until the next start.
        started = false;
        super.onStop();
    }

    /**
     * Setup action bar for this fragment. Called when fragments are added, replaced or restored.
     */
    @Override
    protected void setupNavigation() {
        getNavigationController().reset();
        String title;
        String buttonTitle;
        // Non-anonymous logged-in sessions get the change labels. Anonymous or logged-out sessions
        // get the sign-up labels. The tracking label chosen here is sent when the action button
        // saves.
        if (MobileShopSession.getAuthType(getContext()) != MobileShopAuthType.ANONYMOUS
                && MobileShopSession.isLoggedIn(getContext())) {
            title = getString(R.string.customer_data_logged_in_title);
            buttonTitle = getString(R.string.change_sign);

            trackingSaveLabel = getString(R.string.tickeos_tracking_customer_data_save);
        } else {
            title = getString(R.string.customer_data_title);
            buttonTitle = getString(R.string.sign_up);

            trackingSaveLabel = getString(R.string.tickeos_tracking_sign_up_save);
        }

        getNavigationController().setTitle((CharSequence) title);
        getNavigationController().setActionButton(buttonTitle, this);
        getNavigationController().setSubtitle("");
    }

    /**
     * Opens an dialog window to choose an existing customer by the user itself.
     *
     * @param fragment             Fragment that shows the dialog.
     * @param customerDataResponse Contains response data after loading of a customer.
     */
    static void showSuggestions(CustomerDataFragment fragment, final CustomerData customerDataResponse) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(customerDataResponse.getTitle());
        final LinearLayout body = (LinearLayout) LayoutInflater.from(fragment.mActivity)
                .inflate(R.layout.suggestion_list_dialog, (ViewGroup) fragment.getView(), false);
        final TextView text = body.findViewById(R.id.suggestion_dialog_description);
        text.setText(customerDataResponse.getDescription());

        final ListView lv = body.findViewById(R.id.suggestion_dialog_list);

        // One adapter per fragment, reused with new data for later suggestions. The dialog is
        // stored so an item click or onDestroy can dismiss it.
        if (fragment.suggestionAdapter == null) {
            fragment.suggestionAdapter = new CustomerDataAdapter(fragment.mActivity, customerDataResponse);
        }

        fragment.suggestionAdapter.setCustomerData(customerDataResponse);

        lv.setOnItemClickListener(fragment);

        lv.setAdapter(fragment.suggestionAdapter);


        builder.setView(body);

        // create alert dialog
        fragment.dialog = builder.show();
    }

    /**
     * Provides errors display and focus on current active field.
     *
     * @param errors List of errors of customer data fields.
     */
    public void applyErrors(List<PriceError> errors) {
        // Requires an existing field handler.
        fieldManager.handleErrors(errors);
        UiHelper.scrollToFirstInvalid(fieldManager, scrollView);
    }

    /**
     * Closes fragments in fragment manager stack and returns customer data to activity result.
     *
     * @param username     Used to login to mticket server.
     * @param customerCode Password of the customer.
     */
    static void finishWithCredentials(CustomerDataFragment fragment,
                                      String username, String customerCode) {
        // Sign-up success is tracked only if the session was not fully logged in.
        if (fragment.getContext() != null && !MobileShopSession.isFullyLoggedIn(fragment.getContext()))
            TrackingManager.getTracker().trackButtonEvent(fragment.getString(R.string.tickeos_tracking_sign_up_success_done));
        // The fragment pops itself before the credentials are delivered.
        fragment.getFragmentManager().popBackStack(); // Cancel this fragment
        Intent result = new Intent();
        result.putExtra("customerUsername", username);
        result.putExtra("customerPassword", customerCode);
        fragment.deliverResult(Activity.RESULT_OK, result);
    }

    /**
     * Collects data of customer fields and inserts them to a Json Object.
     *
     * @return Collected data of customer fields.
     */
    private JsonObject collectFormData() {
        final JsonObject data = new JsonObject();
        final FieldHandler fh = fieldManager;
        if (fh != null) {
            // Reading fields into JSON is not a user edit, so changes are ignored meanwhile.
            // Without a handler, the result is an empty object.
            ignoringChanges = true;
            fh.applyJson(data, false, false);
            ignoringChanges = false;
        }
        return data;
    }

    /**
     * Fills customer fields with contact data.
     *
     * @param data Contact data from the device.
     */
    private void fillContactData(HashMap<String, String> data) {
        // The contact map becomes a flat JSON object that fills the "customer" block.
        JsonObject json = GsonProvider.getGson().toJsonTree(data).getAsJsonObject();
        ignoringChanges = true;
        fieldManager.fillBlock(json, "customer", true);
        ignoringChanges = false;
        ContactLoader.applyPhoneNumber(data, fieldManager);

        for (FieldDefinition fd : contactFieldSpecs) {
            ContactLoader.attachPhoto(data, fieldManager, fd);
        }
    }

    /**
     * Implemented interface verifies if a change was made.
     *
     * @param field FormField instance of a customer data field.
     */
    @Override
    public void onFieldChanged(FormField field) {
        // The action is enabled on every change, including programmatic ones. Only user changes
        // while logged in set dataChanged and the hint.
        getNavigationController().setActionEnabled(true);
        if (!ignoringChanges && MobileShopSession.isLoggedIn(getContext())) {
            dataChanged = true;
            getNavigationController().setSubtitle(getString(R.string.customer_data_hint_text));
        }
    }

    /**
     * Shows error dialog to update customer data if sending was unsuccessful.
     *
     * @param customerUpdate Customer data for request.
     */
    void showSaveError(final CustomerUpdate customerUpdate) {
        // Cannot be cancelled. Its only button ends the flow with the credentials from this
        // response.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(customerUpdate.getMessage());
        builder.setNeutralButton(R.string.dialog_set, new ResendClickListener(this, customerUpdate))
                .setCancelable(false)
                .show();

    }

    /**
     * Sends customer data to server, for registration and profile registration.
     *
     * @param customerJson Customer data to send to server.
     */
    private void submitCustomerData(JsonObject customerJson) {
        // The action stays disabled until the save callback enables it again, which blocks a
        // second submit meanwhile.
        getNavigationController().setActionEnabled(false);
        ProgressHelper.show(getActivity());
        updateProgressBar(true, getString(R.string.dialog_progress_wait_message_customer_data));

        CustomerSaveRequest request = new CustomerSaveRequest(mActivity, customerJson);
        RequestExecutor task = new RequestExecutor<>(saveCallback);
        task.execute(new BaseHttpRequest[]{request});
        // Stored so onPause can cancel the save while it runs.
        currentTask = task;
    }

}
