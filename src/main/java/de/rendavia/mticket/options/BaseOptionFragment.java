/*
 * Builds an options screen from the OptionStructure a subclass supplies and turns each option
 * group into a layout block of clickable rows. refreshList clears the container and inflates one
 * block per visible group, with one row per visible item, and a tapped row calls the item's
 * onAction with this fragment. The list is rebuilt in onResume and after login or logout events.
 * Login events are only received between onResume and onPause, because the listener is registered
 * and removed there. The fragment also starts guest login or logout, and it saves the fingerprint
 * settings once PasswordConfirmationFragment returns RESULT_OK under its own request code.
 */
package de.rendavia.mticket.options;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.InfoDialogs;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.fragment.debug.DebugPagerFragment;
import de.rendavia.mticket.fragment.login.GuestLoginFragment;
import de.rendavia.mticket.helper.AppVersionHelper;
import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.helper.ProgressHelper;
import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.options.items.LoginOptionItem;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import app.galtador.ui.R;

import java.util.Iterator;

public abstract class BaseOptionFragment extends BaseFragment implements AdapterView.OnItemClickListener, TickeosLibraryLoginEventListener, LoginOptionItem.LoginOptionItemListener {

    public static final String TAG = "BaseOptionFragment";
    private static final String TICKEOS_LAYOUTBLOCK_FILENAME = "tickeos_layoutblock_default";
    private static final String TICKEOS_LAYOUTBLOCK_HEADLINE_FILENAME = "tickeos_layoutblock_default_headline";
    /**
     * Request code given to PasswordConfirmationFragment by enableFingerprint; onActivityResult
     * recognises the returned result by this value.
     */
    private static final int REQUEST_FINGERPRINT_PASSWORD = 24;
    public static final int REQUEST_FIRST_SUB = 25;

    /**
     * Called again by every refreshList and refreshListItemGroup, so a subclass that reads files
     * here rereads them on each refresh.
     */
    protected abstract OptionStructure getOptionStructure();

    /**
     * Holds one layout block per visible group, in group order. It is assigned in onCreateView and
     * emptied and refilled by refreshList.
     */
    private ViewGroup mInfaltionContainer;
    private TextView mFooterText;

    /**
     * Places the block for one group at index pos of the container, adds an optional headline and
     * fills the block with rows. The block layout is chosen by the active backend.
     */
    private void inflateOptionGroup(@NonNull ViewGroup container, @NonNull OptionGroup group, int pos) {
        String layoutName = BackendRegistry.getActiveBackend().getLayoutName();
        Resources packageResources = getResources();
        // getIdentifier returns 0 when the backend's layout name does not exist in the resource
        // package, and in that case the default block layout is used.
        int layoutResId = packageResources.getIdentifier(layoutName, "layout", LocaleHelper.getResourcePackage(packageResources));

        if (layoutResId == 0) {
            layoutResId = packageResources.getIdentifier(TICKEOS_LAYOUTBLOCK_FILENAME, "layout", LocaleHelper.getResourcePackage(packageResources));
        }

        // An existing block is reused if it is found in the container. Otherwise a new block is
        // inflated and inserted at pos, so blocks keep the order of their groups.
        ViewGroup layoutBlock = container.findViewById(layoutResId);
        if (layoutBlock == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            layoutBlock = (ViewGroup) inflater.inflate(layoutResId, null, false);
            container.addView(layoutBlock, pos);
        }

        ViewGroup inflationArea = layoutBlock.findViewById(R.id.tickeos_layoutblock_inflation_area);
        ViewGroup headlineCtr = layoutBlock.findViewById(R.id.tickeos_layoutblock_headLine);
        if (group.getName() != null) {
            // A headline is only added when the name has at least one printable character, so a
            // name made only of spaces gets none.
            if (TextUtils.isGraphic(group.getName())) {
                insertHeadline(headlineCtr, group.getName());
            }
        }

        inflateOptionItems(inflationArea, group);
    }

    /**
     * Adds one row per item that is visible for the current auth type. Each row shows the item's
     * text, an optional hint, an optional icon and an optional checkbox.
     */
    private void inflateOptionItems(@NonNull ViewGroup container, @NonNull OptionGroup group) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = 0;

        for (final BaseOptionItem item : group.getItems()) {
            MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());
            if (item.isVisible(authType)) {
                ViewGroup row = (ViewGroup) inflater.inflate(R.layout.info_group_row, container, false);
                container.addView(row);
                // update() runs before text, info, icon and checkbox state are read, so the row
                // shows the item's current state.
                item.update();

                TextView name = row.findViewById(R.id.info_group_child_name);
                name.setText(item.getText());

                TextView hint = row.findViewById(R.id.info_group_child_hint);
                CharSequence text = item.getInfo();
                if (StringHelper.hasText(text)) {
                    hint.setText(text);
                    hint.setVisibility(View.VISIBLE);
                } else {
                    hint.setVisibility(View.GONE);
                }

                ImageView iconView = row.findViewById(R.id.info_group_icon);
                if (item.hasIcon()) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setAdjustViewBounds(true);
                    iconView.setImageDrawable(item.getIconDrawable());
                } else {
                    iconView.setVisibility(View.GONE);
                }

                // checkbox state: 0 = no checkbox, 2 = checked
                CompoundButton checkbox = row.findViewById(R.id.info_checkbox);
                // Any non-zero state other than 2, for example 1, shows an unchecked checkbox.
                int cb_state = item.getCheckboxState();
                checkbox.setVisibility(cb_state != 0 ? View.VISIBLE : View.GONE);
                checkbox.setChecked(cb_state == 2);

                // The item receives this fragment, which also implements
                // LoginOptionItem.LoginOptionItemListener.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        item.onAction(BaseOptionFragment.this);
                    }
                });

                count++;

                // count only counts rows that were inflated and is compared with the group's full
                // item count. For example, with three items that are all visible, the third row
                // hides its divider.
                if (count == group.getItems().size()) {
                    row.findViewById(R.id.tickeos_divider).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns early when the layout has no footer view. Otherwise it shows the library name, the
     * backend name, the app version and the commit label, and a long press opens the debug pager.
     */
    private void initFooter() {
        if (mFooterText == null) {
            return;
        }
        String appVersion = AppVersionHelper.getVersionName(getActivity());
        String tickeos = getResources().getString(R.string.tickeos);
        String commit = getResources().getString(R.string.tickeos_commithash_mticket);
        Backend backend = BackendRegistry.getActiveBackend();
        String footerText = tickeos + " " + backend.getName() + "\n2021.01 (" + appVersion + ") " + commit;

        mFooterText.setText(footerText);
        mFooterText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Opens the debug screens on the back stack, so Back returns to this list.
                getEosFragmentManager().replaceWithBackStack(new DebugPagerFragment(), "DebugPagerFragment");

                return true;
            }
        });
    }

    /**
     * Puts the headline text into the headline container. The layout is looked up as the backend
     * layout name plus "_headline", for example "x" becomes "x_headline", with the default
     * headline layout used when that is missing.
     */
    private void insertHeadline(@NonNull ViewGroup container, @NonNull CharSequence text) {
        String layoutName = BackendRegistry.getActiveBackend().getLayoutName();
        Resources packageResources = getResources();
        int headlineLayoutId = packageResources.getIdentifier(layoutName + "_headline", "layout", LocaleHelper.getResourcePackage(packageResources));

        if (headlineLayoutId == 0) {
            headlineLayoutId = packageResources.getIdentifier(TICKEOS_LAYOUTBLOCK_HEADLINE_FILENAME, "layout", LocaleHelper.getResourcePackage(packageResources));
        }

        AppCompatTextView headline = container.findViewById(headlineLayoutId);

        if (headline == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            headline = (AppCompatTextView) inflater.inflate(headlineLayoutId, null, false);
            // Index 0 puts the headline in front of any other child of the container.
            container.addView(headline, 0);
        }

        headline.setText(text);
    }

    private boolean onMainUIThread() {
        // The current thread is the UI thread exactly when it is the thread of the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Refresh the list of options on the main UI thread.
     */
    final void refreshListOnUiThread() {
        // View changes must happen on the main thread. From there refreshList runs directly, and
        // from any other thread it is posted to the activity.
        if (onMainUIThread()) {
            refreshList();
        } else {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

    /**
     * start fragment for enabling fingerprint support in the app
     */
    public void enableFingerprint() {
        // The confirmation screen reports back through onActivityResult with
        // REQUEST_FINGERPRINT_PASSWORD.
        Fragment fragment = new PasswordConfirmationFragment();
        fragment.setTargetFragment(this, REQUEST_FINGERPRINT_PASSWORD);
        startFragment(fragment, null);
    }

    /**
     * Removes items from the structure in place when their required licence is not active or their
     * required backend differs from the active backend's id. Groups left empty are then dropped
     * too.
     */
    protected void filterOptionStructureObjects(OptionStructure os) {
        Backend backend = BackendRegistry.getActiveBackend();
        Iterator<OptionGroup> iterator = os.getOptionGroups().iterator();
        // Removing through the iterators avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        while (iterator.hasNext()) {
            OptionGroup group = iterator.next();
            Iterator<BaseOptionItem> itemIterator = group.getItems().iterator();
            while (itemIterator.hasNext()) {
                BaseOptionItem item = itemIterator.next();
                // remove options requiring another license type
                if (!item.isRequiredLicenceActive(backend)) {
                    itemIterator.remove();
                    // The continue is needed because a second remove() on the same element would
                    // throw IllegalStateException.
                    continue;
                }
                // remove options requiring another backend
                if (item.getRequiredBackend() != null &&
                        !backend.getId().equals(item.getRequiredBackend())) {
                    itemIterator.remove();
                }
            }
            // remove empty option groups
            if (group.getItems().isEmpty()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void loginUser() {
        Backend backend = BackendRegistry.getActiveBackend();
        if (!backend.isCredentialLogin() && backend.hasTConnectServer()) {
            loadTConnectServerFromDB();
            return;
        }

        getEosFragmentManager().addFragment(new GuestLoginFragment(), null, 0,
                null, true, "LoginFragment", -1);
    }

    @Override
    public void logoutUser() {
        // Logout only runs for a credential login. The progress indicators shown here are hidden
        // again in onUserLoggedOut.
        if (MobileShopSession.hasCredentialLogin(getContext())) {
            ProgressHelper.show(getActivity());
            updateProgressBar(true, getString(R.string.dialog_progress_wait_logout));

            MobileShopSession.sendLogoutRequest(getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FINGERPRINT_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    // Enabling fingerprint stores the fingerprint confirmation as "true" and the
                    // purchase confirmation checkbox as "false", then resets the confirmed
                    // purchase.
                    SharedPrefs.saveString(getContext(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, String.valueOf(true));
                    SharedPrefs.saveString(getContext(), MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, String.valueOf(false));
                    MobileShopSession.resetConfirmedPurchase(getContext(), true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * STANDARD
     */
    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        // Subclasses rely on onCreateOptionsMenu being called so they can remove their own menu
        // entry.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list_information, container, false);

        mInfaltionContainer = rootView.findViewById(R.id.eos_info_options_container);
        mFooterText = rootView.findViewById(R.id.tickeos_listview_footer);
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);

        // This must run after mFooterText is assigned, since initFooter returns early while it is
        // null.
        initFooter();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        if (item instanceof BaseOptionItem) {
            ((BaseOptionItem) item).onAction(this);
        }
    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume, so no login events reach the fragment
        // while it is paused.
        TickeosLibraryInternal.removeLoginListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt before the listener is added, so it reflects the current login
        // state.
        refreshListOnUiThread();

        TickeosLibraryInternal.addLoginListener(this);
    }

    /**
     * LOGIN EVENTS
     */

    @Override
    public void onUserLoggedIn() {
        // Login events may arrive on any thread, so the refresh goes through the UI-thread check.
        refreshListOnUiThread();
    }

    @Override
    public void onUserLoggedOut() {
        // Clears the progress bar and the progress dialog that logoutUser showed, rebuilds the
        // list and shows a logout confirmation dialog.
        this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateProgressBar(false, "");
                ProgressHelper.hide(getActivity());

                refreshListOnUiThread();

                InfoDialogs.createInfoDialog(mActivity)
                        .setTitle(R.string.logout_success)
                        .setMessage(R.string.logout_msg)
                        .setNeutralButton(
                                R.string.dialog_set,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).show();
            }
        });
    }

    /**
     * OTHER
     */

    protected OptionStructure readOptionFile(final String filename, final String fallbackFilename) {
        // Reads a raw JSON resource, using fallbackFilename when filename does not exist. The
        // reader never returns null.
        return new OptionFileReader(getActivity(), filename, fallbackFilename, this).getOptionStructure();
    }

    public void refreshList() {
        // Every block is discarded and rebuilt from a fresh getOptionStructure call.
        mInfaltionContainer.removeAllViews();

        int pos = 0;
        for (OptionGroup group : getOptionStructure().getOptionGroups()) {
            if (group.isVisible(MobileShopSession.getAuthType(getContext()))) {
                inflateOptionGroup(mInfaltionContainer, group, pos++);
            }
        }
    }

    /**
     * pos only counts visible groups, so it matches the block index that refreshList produced. The
     * block of each group containing baseItem is removed and rebuilt at that same index.
     */
    public void refreshListItemGroup(BaseOptionItem baseItem) {
        int pos = 0;
        for (OptionGroup group : getOptionStructure().getOptionGroups()) {
            if (group.isVisible(MobileShopSession.getAuthType(getContext()))) {
                for (BaseOptionItem item : group.getItems()) {
                    if (item.equals(baseItem)) {
                        mInfaltionContainer.removeViewAt(pos);
                        inflateOptionGroup(mInfaltionContainer, group, pos);
                    }
                }
                pos++;
            }
        }

    }

    public void requestPermissions(String[] permissions) {
        // Always uses request code 0.
        requestPermissions(permissions, 0);
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        // The navigation controller is reset after the base setup, and subclasses set their own
        // title afterwards.
        getNavigationController().reset();
    }
}
