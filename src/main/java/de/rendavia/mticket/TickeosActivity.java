/*
 * onCreate sets up the toolbar, the optional drawer and the FragmentNavigator. It then either
 * restores the saved screens or builds the first screens from the launch intent. A later intent
 * either carries a browser URI or a new library bundle. A browser URI is matched against the flows
 * waiting in BrowserDoneUriManager and turned into an activity result. The navigator's state and
 * the waiting flows are saved in onSaveInstanceState and read back in onCreate, so a browser flow
 * outlives recreation of the activity. The host app's back listener is static and therefore shared
 * by all instances.
 */
package de.rendavia.mticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.WebRedirectInfo;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.options.ServiceOptionFragment;
import de.rendavia.mticket.view.NavigationController;

import app.galtador.ui.R;

/**
 * Hosts every screen of the library. The intent carries the library bundle
 * ({@link #DATA_EXTRA}, see {@link TickeosIntentBuilder}), which TickeosLibraryInternal turns into
 * the root screens; the shortcut actions "PRODUCT_LIST" and "TICKETLIST" open the product and the
 * ticket list. A browser flow (custom tab) ends at a done URI (see {@link BrowserDoneUriManager}),
 * which comes back to this activity and is handed to the waiting fragment as its activity result.
 * <p>
 * Back: an open drawer closes; else the local listener of the current screen may take it; else,
 * on the root screen, the host app's listener (unless the intent has
 * {@link #NO_BACK_LISTENER_EXTRA}); else the back stack is popped or the activity finishes.
 */
public class TickeosActivity extends AppCompatActivity {

    public static final String DATA_EXTRA = TickeosLibrary.EXTRA_DATA;
    /**
     * Extra keys are prefixed with the class name so that they stay distinct from other keys in
     * the same intent.
     */
    public static final String EXTRA_BROWSER_EXTRAS = TickeosActivity.class.getName() + ".BROWSER_EXTRAS";
    public static final String NO_BACK_LISTENER_EXTRA = TickeosActivity.class.getName() + ".NO_BACK_LISTENER";

    /**
     * Key under which the waiting browser flows are saved; onCreate reads them back under the same
     * key.
     */
    private static final String KEY_BROWSER_DATA = TickeosActivity.class.getName() + ".BROWSER_DATA";

    /**
     * Told of a back press before the activity handles it.
     */
    public interface OnBackPressedListener {

        /**
         * @return true if the back press was handled
         */
        boolean onBackPressed();
    }

    /** The host app's listener, asked on the root screen. */
    private static OnBackPressedListener sOnBackPressedListener;

    /** The current screen's listener. */
    private OnBackPressedListener localOnBackPressedListener;

    private FragmentNavigator fragmentNavigator;
    private NavigationController navigationController;
    private BrowserDoneUriManager browserDoneUriManager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * The listener is static, so it applies to every instance until it is replaced; passing null
     * removes it, because onBackPressed checks for null.
     */
    public static void setOnBackPressedListener(OnBackPressedListener listener) {
        sOnBackPressedListener = listener;
    }

    public void setLocalOnBackPressedListener(OnBackPressedListener listener) {
        localOnBackPressedListener = listener;
    }

    /**
     * Removes the local listener if it is the given one.
     */
    public void unsetLocalOnBackPressedListener(OnBackPressedListener listener) {
        // The comparison is by identity, so a screen that already replaced the listener is not
        // cleared by an older screen's unset call.
        if (localOnBackPressedListener == listener) {
            localOnBackPressedListener = null;
        }
    }

    public FragmentNavigator getEosFragmentManager() {
        return fragmentNavigator;
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs even for an instance that forwards its URI and finishes right away below.
        TickeosLibraryInternal.init(this);

        // A done URI opened in a new instance above the custom tab goes to the instance that
        // waits for it, which lies below in this task.
        if (savedInstanceState == null && getIntent().getData() != null && !isTaskRoot()) {
            // CLEAR_TOP with SINGLE_TOP removes the activities above the waiting instance and
            // delivers the URI to that instance's onNewIntent instead of creating a new one.
            startActivity(new Intent(this, TickeosActivity.class).setData(getIntent().getData())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // This instance finishes without a layout, so the return keeps the rest of onCreate
            // from looking up views.
            finish();
            return;
        }

        setContentView(R.layout.tickeos_activity);
        Toolbar toolbar = findViewById(R.id.tickeos_toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.tickeos_drawer_layout);
        // Without a drawer handler, drawerToggle stays null; onOptionsItemSelected checks for that
        // before using it.
        TickeosLibraryNavigationDrawerHandler drawerHandler = TickeosLibrary.getNavigationDrawerHandler();
        if (drawerHandler != null) {
            ViewGroup drawer = findViewById(R.id.tickeos_drawer);
            drawer.addView(drawerHandler.getNavigationDrawerLayout(this, drawer, drawerLayout));
            drawerToggle = drawerHandler.getActionBarDrawerToggle(this, drawerLayout);
            drawerLayout.addDrawerListener(drawerToggle);
        }

        fragmentNavigator = new FragmentNavigator(this, getSupportFragmentManager(), R.id.tickeos_content);
        navigationController = new NavigationController(this, drawerLayout, drawerToggle);
        navigationController.reset();
        // The saved bundle restores the waiting browser flows, and on a fresh start there is
        // nothing to restore.
        browserDoneUriManager = new BrowserDoneUriManager(this,
                savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_BROWSER_DATA));

        // The intent is handled only on a fresh start or when the navigator could not restore its
        // screens, so a recreated activity keeps its restored screens.
        if (savedInstanceState == null || !fragmentNavigator.restoreState(savedInstanceState)) {
            handleIntent(getIntent(), true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent, such as the
        // NO_BACK_LISTENER_EXTRA check in onBackPressed.
        setIntent(intent);
        // Any intent with data is taken as a browser return; without data it is a library request,
        // handled with forwardToTab false, unlike the first intent in onCreate.
        if (intent.getData() != null) {
            deliverBrowserResult(intent.getData());
        } else {
            handleIntent(intent, false);
        }
    }

    private void handleIntent(Intent intent, boolean forwardToTab) {
        Bundle bundle = intent.getBundleExtra(DATA_EXTRA);
        // A missing bundle becomes an empty one, so the shortcut actions below still have a bundle
        // to put their action into.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A shortcut action replaces any action the bundle already carries: PRODUCT_LIST sets the
        // product list action even if the bundle named another one.
        if ("PRODUCT_LIST".equals(intent.getAction())) {
            bundle.putSerializable(TickeosLibrary.DATA_ACTION, TickeosLibrary.LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
        } else if ("TICKETLIST".equals(intent.getAction())) {
            bundle.putSerializable(TickeosLibrary.DATA_ACTION, TickeosLibrary.LibraryAction.SHOW_TICKET_LIST_SCREEN);
        }
        TickeosLibraryInternal.handleLibraryBundle(this, bundle, forwardToTab);
    }

    /**
     * Hands the end of a browser flow to the fragment that waits for it: RESULT_OK at the done
     * URI, RESULT_CANCELED at the cancel URI; the intent has the URI as data and the registered
     * extras under {@link #EXTRA_BROWSER_EXTRAS} and {@link #DATA_EXTRA}.
     */
    private void deliverBrowserResult(Uri uri) {
        BrowserDoneUriManager.Entry entry = browserDoneUriManager.find(uri);
        // A URI that no flow waits for is ignored.
        if (entry == null) {
            return;
        }
        // The fragment is found by the tag stored with the flow; if no fragment with that tag is
        // added any more, the result is dropped.
        Fragment target = getSupportFragmentManager().findFragmentByTag(entry.getTag());
        if (target != null) {
            Intent result = new Intent();
            result.setData(uri);
            // The same extras go under both keys, so the fragment can read them under either key.
            result.putExtra(EXTRA_BROWSER_EXTRAS, entry.getExtras());
            result.putExtra(DATA_EXTRA, entry.getExtras());
            // onActivityResult is called directly, so the result arrives at once, inside
            // onNewIntent.
            target.onActivityResult(entry.getRequestCode(), entry.isCancelled() ? RESULT_CANCELED : RESULT_OK, result);
        }
    }

    /**
     * Waits for the given done URI of a browser flow; its result goes to the fragment.
     */
    public void putBrowserData(Uri doneUri, Fragment fragment, int requestCode, Bundle extras) {
        // The flow is stored with the fragment's tag, not the fragment object, and
        // deliverBrowserResult finds the receiver by that tag later.
        browserDoneUriManager.put(doneUri, fragment.getTag(), requestCode, extras);
    }

    /**
     * Stops waiting for the browser flow whose result this is.
     */
    public void removeDoneUri(Intent data) {
        // An intent without data does nothing here, so this can be called for any activity result.
        if (data != null && data.getData() != null) {
            browserDoneUriManager.remove(data.getData());
        }
    }

    /**
     * @return a new pair of done and cancel URIs for a browser flow
     */
    public BrowserDoneUriManager.BrowserUriPair generateUriPair() {
        return browserDoneUriManager.generatePair();
    }

    /**
     * @return the URL the in-app browser opens for the redirect of the fragment's flow
     */
    public Uri generateRedirectUrl(WebRedirectInfo redirect, Fragment fragment, int requestCode, Parcelable body) {
        // Parses the redirect's URL as given.
        return Uri.parse(redirect.getUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tickeos_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass result is kept and returned unchanged; this method only hides items.
        boolean result = super.onPrepareOptionsMenu(menu);
        // When toolbar actions are off, every item in the menu at this point is hidden.
        if (!navigationController.areToolbarActionsVisible()) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The drawer toggle gets the click first, and home acts as back only if there is no
            // toggle or it did not consume the click. With navigation disabled, the click is still
            // consumed but does nothing.
            if (navigationController.isNavigationEnabled()
                    && (drawerToggle == null || !drawerToggle.onOptionsItemSelected(item))) {
                onBackPressed();
            }
            return true;
        } else if (itemId == R.id.tickeos_main_menu_info) {
            // Both option screens are pushed through the navigator, each with its class name as
            // tag.
            fragmentNavigator.showFragment(new InfoOptionFragment(), null, 0, null, true, "InfoOptionFragment", -1);
            return true;
        } else if (itemId == R.id.tickeos_main_menu_services) {
            fragmentNavigator.showFragment(new ServiceOptionFragment(), null, 0, null, true, "ServiceOptionFragment", -1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each step returns once it has handled the press, so no later step sees it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (localOnBackPressedListener != null && localOnBackPressedListener.onBackPressed()) {
            return;
        }
        // The conditions are evaluated left to right, so the host listener is called only when the
        // navigator's back stack is empty and the extra is absent; with one back stack entry it is
        // never called and super pops.
        if (fragmentNavigator.getBackStackEntryCount() == 0 && sOnBackPressedListener != null
                && !getIntent().getBooleanExtra(NO_BACK_LISTENER_EXTRA, false)
                && sOnBackPressedListener.onBackPressed()) {
            return;
        }
        // The default handling pops the fragment back stack or, if it is empty, finishes the
        // activity.
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The waiting browser flows are saved next to the navigator state, so that onCreate can
        // hand them back to a new BrowserDoneUriManager; without them, a result arriving after
        // recreation would find no entry.
        fragmentNavigator.saveState(outState);
        outState.putBundle(KEY_BROWSER_DATA, browserDoneUriManager.saveState());
    }
}
