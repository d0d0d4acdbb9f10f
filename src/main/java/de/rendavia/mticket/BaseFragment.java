package de.rendavia.mticket;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.TransitionManager;

import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.NavigationController;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import app.galtador.ui.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Base class for all user-facing Fragments to achieve uniformity and automatization of some
 * repeated tasks such as error handling.
 */
public abstract class BaseFragment extends Fragment implements FragmentHost, RequestCallback {
    private static final String TAG = "BaseFragment";
    public static final int DEFAULT_REQUEST_CODE = 0;
    private static final int REQUEST_CONTACT_PICKER = 20;
    private static final int REQUEST_PERM_READ_CONTACTS = 21;
    private static final int REQUEST_BUNDLED_PERMISSIONS = 22;
    private static final int REQUEST_PERMISSION_SETTINGS = 23;
    /**
     * Field request codes start at 0x2000 (8192), well above the fixed request codes 20 to 24, so
     * onActivityResult can tell the two kinds apart by range.
     */
    private static final int REQUEST_FIRST_FIELD = 0x2000;
    public static final int REQUEST_FIRST_SUB = 24;

    public static final String ARG_FIELD =
            BaseFragment.class.getName() + ".FIELD";
    private static final String KEY_FIELD_REQUESTS =
            BaseFragment.class.getName() + ".FIELD_REQUESTS";
    private static final String KEY_ACTIVITY_RESULTS =
            BaseFragment.class.getName() + ".ACTIVITY_RESULTS";
    private static final String KEY_CONTACTS_RESULT =
            BaseFragment.class.getName() + ".CONTACTS_RESULT";
    public static final String EXTRA_EXTRAS =
            BaseFragment.class.getName() + ".EXTRAS";

    public TickeosActivity mActivity;
    public RelativeLayout mProgressbarHorizontal;
    public TextView mProgressbarText;
    private Timer mTimer;
    /**
     * Stays -1 until the first onPause, so checkAuthChanged skips the user comparison on the first
     * resume.
     */
    private long mLastLoginTime = -1L;
    private String mLastUserName = null;
    private MobileShopAuthType mLastAuthType;
    private AlertDialog mDialog;

    /**
     * Mapping of field identifiers to sub-request codes (REQUEST_FIRST_FIELD et seq.)
     */
    private ArrayList<FieldRequest> mFieldRequests = null;

    /**
     * Activity results deferred for later replay
     */
    private ArrayDeque<DeferredActivityResult> mDeferredActivityResults = null;

    /**
     * Permissions to be requested together in one batch
     */
    private ArrayList<String> mRequiredPermissions = null;

    /**
     * Current Intent for the contacts flow
     */
    Intent mContactsResult;
    /**
     * Only the most recent load is tracked, and loadTConnectServerFromDB cancels it before
     * starting another.
     */
    private AsyncTask<?, ?, ?> mTConnectServerDBTask;

    /**
     * Checks whether the Fragment should permit itself to be visible. If the authentication status
     * does not match the requirements of the Fragment, pops the stack to root.
     *
     * @return true iff the Fragment detected and neutralized an invalid authentication result
     */
    protected boolean checkAuthChanged() {
        // Fragments that do not require authentication are never popped here.
        if (isAuthenticationRequired()) {
            if (!MobileShopSession.isLoggedIn(getActivity())) {
                LogCat.e(TAG, "checkAuthChanged: not authenticated, but Fragment requires auth (this == " + this + ")");
                // Logged out while this Fragment requires a login, so the whole stack is discarded
                // rather than just this Fragment.
                mActivity.getEosFragmentManager().popToRoot();
                return true;
            }

            final MobileShopAuthType lastAuth = MobileShopSession.getAuthType(getActivity());
            String lastUser;
            try {
                lastUser = MobileShopSession.getUsername(mActivity);
            } catch (NoUsernameException e) {
                LogCat.e(TAG, e.getMessage());
                // Treated as an empty name, so it is unequal to any user name captured in onPause.
                lastUser = "";
            }
            // The user comparison runs only if this Fragment has been paused once, both the paused
            // and the current session are non-anonymous, and a login was stored after that pause.
            // An anonymous session or a plain pause and resume never pops.
            if (mLastLoginTime > -1 && mLastAuthType != MobileShopAuthType.ANONYMOUS
                    && lastAuth != null && lastAuth != MobileShopAuthType.ANONYMOUS
                    && SharedPrefs.getLong(mActivity,
                    MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP, -1) > mLastLoginTime) {
                // The same user logging in again keeps the Fragment. A different name, or an
                // unreadable one, pops to root.
                if (!lastUser.equals(mLastUserName)) {
                    LogCat.e(TAG, "checkAuthChanged: user changed / relogin performed while Fragment was in background (this == " + this + ")");
                    mActivity.getEosFragmentManager().popToRoot();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Defers the given activity result to be replayed later.
     *
     * @param requestCode Raw internal request code of the child activity
     * @param resultCode  result code sent by the child activity
     * @param data        associated result data
     */
    public void deferActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are kept in arrival order and replayed first in, first out.
        if (mDeferredActivityResults == null) {
            mDeferredActivityResults = new ArrayDeque<>();
        }
        mDeferredActivityResults.add(new DeferredActivityResult(requestCode, resultCode, data));
    }

    /**
     * Delivers a result to the targeted Fragment
     *
     * @param resultCode result code to be communicated to the Fragment
     * @param data       data to be attached to the result
     */
    public void deliverResult(int resultCode, Intent data) {
        // Without a target Fragment the result is dropped and only logged.
        final Fragment target = getTargetFragment();
        if (target != null) {
            final Bundle args = getArguments();
            Parcelable ident = null;
            if (args != null) {
                ident = args.getParcelable(ARG_FIELD);
            }

            // The field identifier from this Fragment's arguments travels with the result so the
            // target can route it to the right field. An Intent is created only when there is
            // something to attach.
            if (ident != null) {
                if (data == null) {
                    data = new Intent();
                }
                data.putExtra(ARG_FIELD, ident);
            }

            Parcelable extras = null;
            if (getArguments() != null) {
                extras = getArguments().getParcelable(EXTRA_EXTRAS);
            }

            // A caller-supplied extras Parcelable is handed back unchanged. If neither value is
            // present, data may still be null.
            if (extras != null) {
                if (data == null) {
                    data = new Intent();
                }

                data.putExtra(EXTRA_EXTRAS, extras);
            }

            // Calls the target directly with the code given to setTargetFragment, without going
            // through the Activity.
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        } else {
            LogCat.w(TAG, "deliverResult: target fragment is not set");
        }
    }

    public FragmentNavigator getEosFragmentManager() {
        return mActivity.getEosFragmentManager();
    }

    public NavigationController getNavigationController() {
        return mActivity == null ? null : mActivity.getNavigationController();
    }

    /**
     * Checks whether any arguments have been provided for this Fragment
     *
     * @return true if the Fragment was launched with arguments
     */
    protected boolean hasArguments() {
        return getArguments() != null;
    }

    /**
     * Instantiates the arguments object if not already present
     *
     * @return the arguments object
     */
    public Bundle initArguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }

        return args;
    }

    /**
     * Ensure that there is an arguments object present for this Fragment
     */
    protected void instantiateArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * Asynchronously loads the TConnect server entities from the database, cancelling any
     * load still in progress.
     */
    public void loadTConnectServerFromDB() {
        // Cancelled with interruption so that only one load is active at a time.
        if (mTConnectServerDBTask != null) {
            mTConnectServerDBTask.cancel(true);
        }
        // Without a Context no task is started, and the field keeps the cancelled task.
        if (getContext() != null) {
            mTConnectServerDBTask = new TConnectQueryTask(this,
                    getContext().getApplicationContext()).execute();
        }
    }

    /**
     * Maps a Fragment-internal field request identifier to a unique Activity-wide request code
     *
     * @param field         field that shall be notified of the Activity result
     * @param requestSubCod field-specific request code
     * @return adjusted request code that should be passed to startActivityForResult
     */
    public int mapRequest(FieldIdentifier field, int requestSubCod) {
        // The list only ever grows, because a request code is an index into it. Removing or
        // reordering entries would route pending results to the wrong field.
        if (mFieldRequests == null) {
            mFieldRequests = new ArrayList<>();
        }

        FieldRequest in = new FieldRequest(field, requestSubCod);

        // An equal field and sub-code pair reuses its existing index, so repeated requests get a
        // stable code.
        int idx = mFieldRequests.indexOf(in);
        if (idx < 0) {
            idx = mFieldRequests.size();
            mFieldRequests.add(in);
        }

        // For example, the first pair maps to 0x2000 (8192), the second to 8193, and asking for
        // the first again returns 8192.
        int result = REQUEST_FIRST_FIELD + idx;
        return result;
    }

    /**
     * Enters a request for required permissions into the batch queue.
     *
     * @param permission permission string
     * @see #requestRequiredPermissionsNow
     */
    public void notifyFieldPermissionRequired(String permission) {
        if (mRequiredPermissions == null) {
            mRequiredPermissions = new ArrayList<>();
        }

        // Duplicates are ignored, so each permission appears at most once in a batch.
        if (!mRequiredPermissions.contains(permission)) {
            mRequiredPermissions.add(permission);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked contact is processed only after RESULT_OK and with READ_CONTACTS granted.
        // Otherwise the Intent is kept and the permission requested.
        switch (requestCode) {
            case REQUEST_CONTACT_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    if (checkContactsPermission(data)) {
                        handleContactsResult(data);
                    }
                }
                break;

            default:
                // Returning from the app settings screen resumes a pending contact result only if
                // the user granted the permission there. Either way the pending Intent is dropped.
                if (requestCode == REQUEST_PERMISSION_SETTINGS) {
                    if (mContactsResult != null) {
                        Intent result = mContactsResult;
                        mContactsResult = null;
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                                == PackageManager.PERMISSION_GRANTED) {
                            handleContactsResult(result);
                        }
                    }
                } else {
                    // Codes outside the mapped range, including fixed codes such as
                    // REQUEST_PERM_READ_CONTACTS, go to the superclass.
                    int newRequestCode = requestCode - REQUEST_FIRST_FIELD;
                    int limit = mFieldRequests == null ? 0 : mFieldRequests.size();
                    if (newRequestCode < 0 || newRequestCode >= limit || mFieldRequests == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                    } else {
                        FieldRequest req = mFieldRequests.get(newRequestCode);
                        onFieldActivityResult(req.getField(), req.getRequestCode(), resultCode, data);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every subclass relies on mActivity being a TickeosActivity, so any other host fails
        // right at attach time.
        if (!(context instanceof TickeosActivity)) {
            throw new RuntimeException("Activity must be of Type TickeosActivity");
        }

        mActivity = (TickeosActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Field mappings must survive recreation, because results for requests started before it
        // still carry the old codes.
        if (savedInstanceState != null) {
            mContactsResult = savedInstanceState.getParcelable(KEY_CONTACTS_RESULT);
            mFieldRequests = savedInstanceState.getParcelableArrayList(KEY_FIELD_REQUESTS);
            final Parcelable[] results =
                    savedInstanceState.getParcelableArray(KEY_ACTIVITY_RESULTS);
            // The deque is rebuilt only for a non-empty array and otherwise stays null, matching
            // what onSaveInstanceState writes.
            if (results != null && results.length > 0) {
                mDeferredActivityResults = new ArrayDeque<>();
                for (Parcelable result : results) {
                    mDeferredActivityResults.add((DeferredActivityResult) result);
                }
            }
        }
    }

    @Override
    public void onError(@Nullable HttpResponseStatus response) {
        getNavigationController().setBusy(false);

        // Ends the loading state of a visible product screen so it does not stay blocked behind
        // the error.
        if (getEosFragmentManager() != null) {
            Fragment fragment = getEosFragmentManager().findFragmentByTag("ProductFragment");
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof ProductFragment) {
                    ((ProductFragment) fragment).setLoading(false);
                } else if (fragment instanceof ExternalProductFragment) {
                    ((ExternalProductFragment) fragment).setLoading(false);
                }
            }
        }

        // At most one error dialog is shown at a time. Errors arriving while it is open are
        // neither shown nor tracked.
        if ((mDialog == null || !mDialog.isShowing()) && getContext() != null) {
            mDialog = ErrorDialogs.buildErrorDialog(getContext(), response).show();
            TrackingManager.getTracker().trackErrorEvent("global", ErrorDialogs.getErrorMessage(getContext(), response, null).toString());
        }
    }

    public void onFieldActivityResult(FieldIdentifier args, int requestCode, int resultCode, Intent data) {
        LogCat.w(TAG, "onFieldActivityResult: unhandled result: ident=" + args + " code=" + requestCode);
    }

    @Override
    public void onPause() {
        // This snapshot of time, user and auth type is what checkAuthChanged compares against on
        // resume. A failed username lookup keeps the previous name.
        mLastLoginTime = System.currentTimeMillis();
        try {
            mLastUserName = MobileShopSession.getUsername(getContext());
        } catch (NoUsernameException e) {
            LogCat.e(TAG, e.getMessage());
        }
        mLastAuthType = MobileShopSession.getAuthType(getContext());
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERM_READ_CONTACTS) {
            // Only READ_CONTACTS is requested with this code, so the first grant result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mContactsResult != null) {
                    Intent result = mContactsResult;
                    mContactsResult = null;
                    handleContactsResult(result);
                }
            } else {
                // On denial the user can open the settings (request code 23) or cancel. Both
                // cancel paths clear the pending contact Intent.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.tickeos_title_need_permission_contacts)
                        .setMessage(R.string.tickeos_msg_permission_required_fillwithcontactdata)
                        .setOnCancelListener(new CancelListener(this))
                        .setNegativeButton(R.string.dialog_cancel, new NegativeButtonListener(this))
                        .setPositiveButton(R.string.dialog_settings, new PermissionSettingsListener(this))
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a logout or user switch in the background takes effect before
        // the Fragment is used.
        checkAuthChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null list is stored as null and restored as null by onCreate.
        outState.putParcelableArrayList(KEY_FIELD_REQUESTS, mFieldRequests);
        outState.putParcelable(KEY_CONTACTS_RESULT, mContactsResult);

        // An empty deque is not saved.
        if (mDeferredActivityResults != null && mDeferredActivityResults.size() > 0) {
            outState.putParcelableArray(KEY_ACTIVITY_RESULTS,
                    mDeferredActivityResults.toArray(
                            new DeferredActivityResult[mDeferredActivityResults.size()]));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen shows only the toolbar button and button bar that its own setup sets.
        getNavigationController().reset();
        setupNavigation();
    }

    @Override
    public void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onTConnectServerLoaded(List<TConnectServer> servers) {
        //default implementation:
        FragmentNavigator fm = getEosFragmentManager();
        AppCompatActivity activity = mActivity;

        // Only the first server is used for login. With none, an info dialog is shown and the
        // error is tracked.
        if (servers.size() > 0) {
            // create new web browser fragment in login mode
            String title = activity.getString(R.string.headline_login);
            TConnectBrowserFragment browserFragment =
                    new TConnectBrowserFragment(servers.get(0), title);
            // Results from the login browser come back to this Fragment with request code 31.
            browserFragment.setTargetFragment(BaseFragment.this, 31);

            fm.showFragment(browserFragment, null, FragmentTransaction.TRANSIT_NONE, null, true, "LoginFragment", View.NO_ID);
        } else {
            InfoDialogs.createInfoDialog(activity)
                    .setTitle(R.string.error_no_login_method_available_title)
                    .setMessage(R.string.error_no_login_method_available)
                    .setNeutralButton(R.string.dialog_set, null)
                    .show();
            TrackingManager.getTracker().trackErrorEvent("global", activity.getString(R.string.error_no_login_method_available));
        }
    }

    /**
     * Clears any previously deferred activity results. Otherwise, this has no effect.
     */
    public void purgeDeferredActivityResults() {
        if (mDeferredActivityResults != null) {
            mDeferredActivityResults = null;
        }
    }

    /**
     * Replays any activity results that were deferred.
     *
     * @see #deferActivityResult
     */
    public void replayDeferredActivityResults() {
        if (mDeferredActivityResults != null) {
            // Counts the entries present at the start, so results deferred during replay are not
            // replayed in this pass. They stay queued and trigger the warning below.
            for (int i = mDeferredActivityResults.size(); i > 0; --i) {
                DeferredActivityResult result = mDeferredActivityResults.remove();
                onActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
            }

            if (mDeferredActivityResults.size() > 0) {
                LogCat.w(TAG, "replayDeferredActivityResults: results were deferred while replay");
            }
        }
    }

    /**
     * Submits a permission request immediately. The requested permissions are those that have
     * been requested via {@link #notifyFieldPermissionRequired} since the last call to this
     * method.
     *
     * @see #notifyFieldPermissionRequired
     */
    public void requestRequiredPermissionsNow() {
        if (mRequiredPermissions != null && mRequiredPermissions.size() > 0) {
            String[] permissions = mRequiredPermissions.toArray(
                    new String[mRequiredPermissions.size()]);
            // Cleared before the request, so permissions noted afterwards form the next batch.
            mRequiredPermissions.clear();

            requestPermissions(permissions, REQUEST_BUNDLED_PERMISSIONS);
        }
    }

    /**
     * Resets and refreshes the NavigationController
     */
    protected void setupNavigation() {
        getNavigationController().reset();
        getNavigationController().refresh();
    }

    /**
     * Shows a contact picker dialog
     */
    public void showContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_CONTACT_PICKER);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.tickeos_no_such_activity,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void performFieldAction(@NonNull String action, @NonNull FieldViewType fieldViewType) {
        // default implementation: nothing to do
    }

    /**
     * Starts an activity whose result is routed to the given field. The request code is
     * obtained using {@link #mapRequest}.
     *
     * @param intent  intent for the target activity
     * @param field   field that receives activity results
     * @param request relative request code
     */
    public void startActivityForResult(Intent intent, FieldIdentifier field, int request) {
        int hostRequest = mapRequest(field, request);
        startActivityForResult(intent, hostRequest);
    }

    public void startFragment(Fragment fragmentToShow, String fragmentTag) {
        // An existing target set by the caller is kept. Otherwise results go to this Fragment with
        // request code 0.
        if (fragmentToShow.getTargetFragment() == null) {
            fragmentToShow.setTargetFragment(this, 0);
        }
        mActivity.getEosFragmentManager().showFragment(fragmentToShow, null, FragmentTransaction.TRANSIT_NONE, null, true, fragmentTag, View.NO_ID);
    }

    /**
     * Updates the progress bar state, if available, by posting to the UI queue.
     *
     * @param active whether to show the progress bar
     * @param label  progress bar label to show, null for none
     */
    public void updateProgressBar(boolean active, String label) {
        if(mProgressbarText != null){
            // Posting to the views lets this be called from any thread. The update runs later on
            // the UI thread.
            mProgressbarText.post(new ProgressTextUpdater(this,label));
        }
        if(mProgressbarHorizontal != null){
            mProgressbarHorizontal.post(new ProgressBarUpdater(this,active));
        }
    }

    final void progressbarAnimation(){
        ViewGroup parent = (ViewGroup)mProgressbarHorizontal.getParent();
        // Ends any transition still running on the parent, then starts a new one that animates the
        // visibility change that follows. This must run before that change is applied.
        TransitionManager.endTransitions(parent);
        TransitionManager.beginDelayedTransition((ViewGroup) mProgressbarHorizontal.getParent());
    }

    /**
     * Indicates whether the function that the Fragment represents may only be called while the
     * user is logged in.
     *
     * @return whether authentication is required
     */
    public abstract boolean isAuthenticationRequired();

    /**
     * Invoked when selected contact data has been received.
     *
     * @param contactData contact data selected by the user
     */
    protected void onContactDataReceived(HashMap<String, String> contactData) {
        // default implementation: no action
    }

    private boolean checkContactsPermission(Intent data) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            // The picked contact is kept until the permission result arrives, then processed in
            // onRequestPermissionsResult or after returning from settings.
            mContactsResult = data;
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_PERM_READ_CONTACTS);
            return false;
        }

        return true;
    }

    private void handleContactsResult(Intent data) {
        ContactLoader contLoad = new ContactLoader(data.getData(), getActivity());

        HashMap<String, String> values = contLoad.fetchContactData();
        // An empty map is reported as missing authorization, and subclasses are not called.
        if(values.isEmpty()){
            ErrorDialogs.createBaseBuilder(getActivity())
                    .setMessage(R.string.error_read_contacts_no_authorization)
                    .show();
            TrackingManager.getTracker().trackErrorEvent("global",getString(R.string.error_read_contacts_no_authorization));
        } else {
            onContactDataReceived(values);
        }
    }
}
