/*
 * Main screen that hosts the tabs in one activity with a side drawer listing them, and shows a
 * loading image until a lifecycle delegate reports readiness through onReady. Requests to open a
 * tab or a link can arrive from the launch intent, new intents or saved state before tabs exist;
 * they are parked in the pending tab, arguments and URI fields. onReady unlocks the drawer,
 * removes the loading image and opens the parked URI, else the parked tab, else the timetable tab;
 * after that, handleIntent and onResumeFragments serve requests directly. Back presses go through
 * the drawer, a registered back handler, the tab history and an exit guard, in that order.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.ActionHandler;
import app.galtador.ui.AppLaunchTasks;
import app.galtador.ui.AppLogger;
import app.galtador.ui.AppSettings;
import app.galtador.ui.BaseLinkHandler;
import app.galtador.ui.DepartureText;
import app.galtador.ui.ExitGuard;
import app.galtador.ui.FragmentNavigator;
import app.galtador.ui.ImageLoader;
import app.galtador.ui.LifecycleDelegate;
import app.galtador.ui.MenuItem2;
import app.galtador.ui.NavigationException;
import app.galtador.ui.ResultCache;
import app.galtador.ui.SessionTracker;
import app.galtador.ui.ShutdownListener;
import app.galtador.ui.StartupListener;
import app.galtador.ui.TabContainer;
import app.galtador.ui.TabManager;
import app.galtador.ui.TabNavigator;
import app.galtador.ui.ThemeHelper;
import app.galtador.ui.UpdateInfoDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainTabActivity extends AppCompatActivity implements TabConfigProvider, LifecycleDelegate.Callback, ImageLoader.Listener, TabContainer
{
    public static final String TAG = MainTabActivity.class.getSimpleName();

	/**
	 * Extra and saved state keys carry the class name as prefix to keep them apart from other
	 * components' keys.
	 */
	private static String tabArgsKey = MainTabActivity.class.getName() + ".TAB_ARGS";
	private static String startTabKey = MainTabActivity.class.getName() + ".START_TAB";

    private static final String startUriKey = MainTabActivity.class.getName() + ".START_URI";

    /**
     * Package-visible so that TabSwitchListener can open tabs through it.
     */
    TabManager tabAdapter;

	private LifecycleDelegate tabsController = null;

    // Navigation drawer
    DrawerLayout drawerLayout = null;
    /**
     * Read by DrawerItemClickListener to find the tab in a tapped row.
     */
    ListView drawerList = null;
    private ImageView drawerImage = null;
    /**
     * TabPagerAdapter marks the selected row in this adapter whenever the tab changes.
     */
    TabListAdapter drawerAdapter = null;

	/**
	 * Set only in onReady once the manifest is loaded; until then navigation requests are parked
	 * instead of served.
	 */
	private boolean tabsReady = false;

	/**
	 * setPendingTab and setPendingUri each clear the other kind, and every consumer tries the URI
	 * before the tab.
	 */
	private String pendingTab = null;
	private Bundle pendingTabArgs = null;
	private Uri pendingUri = null;

	/**
	 * Set by the resumed tab fragment; it gets back presses right after the drawer.
	 */
	private TabContainer.BackHandler backListener;

    private ExitGuard exitGuard;

	/**
	 * The drawer adapter holds this list object, so refreshTabs refills it instead of replacing
	 * it.
	 */
	private List<MainTab> tabItems;

    /**
     * Routes both web view and list menu items to a tab whose id is the item key prefixed with
     * more, so a key news opens tab more.news.
     */
    private final class MoreMenuListener extends BaseLinkHandler {
		private MainTabActivity activity;

        private MoreMenuListener(Context context)
        {
            super(context);

			this.activity = MainTabActivity.this;
        }

        @Override
        public final void openWebview(MenuItem2 item)
        {
            this.activity.tabClickListener.onTabSelected("more." + item.getKey());
        }

        @Override
        public final void openList(MenuItem2 item)
        {
        	this.activity.tabClickListener.onTabSelected("more." + item.getKey());
        }
    }

	/**
	 * refreshTabs hands this to the image loader together with the tab list, which is why onCreate
	 * builds it first.
	 */
	private ActionHandler tabsObserver;

	/**
	 * The resulting intent goes through LinkStartActivity, not straight to this activity.
	 */
	public static Intent createIntent(String tab, Bundle args)
	{
		return createIntent(tab, args, false);
	}

    /**
     * With direct set, the intent targets this activity and clears activities above it; otherwise
     * it targets LinkStartActivity. Either way it carries the START action, the tab id and its
     * arguments, which handleIntent reads back.
     */
    public static Intent createIntent(String tab, Bundle args, boolean direct)
	{
        Class<?> cls = direct ? MainTabActivity.class : LinkStartActivity.class;
        Intent ret = new Intent(EosApplication.getInstance(), cls);
        if (direct)
        {
            ret.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
		ret.setAction("de.allavan.uptrade.android.galtador.START");
		ret.putExtra(startTabKey, tab);
		ret.putExtra(tabArgsKey, args);
		return ret;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
        tabsObserver = new MoreMenuListener(this);

        refreshTabs();

        // The tab manager receives the same list object that refreshTabs fills.
        this.tabAdapter = new TabPagerAdapter(this, tabItems, getSupportFragmentManager());

        super.onCreate(icicle);

        this.exitGuard = new ExitGuard(this);

        this.tabsController = new LifecycleDelegate(this, this);
        this.tabsController.addStartupListener(new StartupListener(this));
        this.tabsController.addShutdownListener(new ShutdownListener(this));
        Intent launchIntent = this.getIntent();
        // NEW_TASK is added to the launch intent before it is wrapped in the immutable pending
        // intent for the delegate.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.tabsController.setPendingIntent(PendingIntent.getActivity(this, 1, launchIntent, PendingIntent.FLAG_IMMUTABLE));

        this.tabsController.create();

		ImageLoader.getInstance().addListener(this);

        ThemeHelper.apply(this, 0);
        setContentView(R.layout.activity_main);

        // set a custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // The action bar stays hidden until onReady shows it with the first tab.
        getSupportActionBar().hide();

        // Navigation/menu drawer
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer stays locked shut until onReady unlocks it once tabs exist.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.drawerLayout.setDrawerShadow(R.drawable.shadow_drawer, Gravity.LEFT);
        this.drawerList = findViewById(R.id.drawer_listview);

        this.drawerImage = findViewById(R.id.drawer_imageview);
        this.updateDrawerImage();

        // load "Ladebildschirm"
        this.startImage = findViewById(R.id.startscreen);
        // ShowLoadingTask shows the loading image 100 ms later, and does nothing if onReady has
        // already cleared startImage.
        startImage.postDelayed(new ShowLoadingTask(this), 100);

        this.drawerToggle = new DrawerToggleListener(this, this, this.drawerLayout);
        this.drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The last saved tab is the default request; saved state or the launch intent may replace
        // it below.
        this.setPendingTab(AppSettings.getInstance().getCurrentTab(), null);
		if (icicle != null)
        {
			this.pendingTab = icicle.getString(startTabKey);
			this.pendingTabArgs = icicle.getParcelable(tabArgsKey);
			this.pendingUri = icicle.getParcelable(startUriKey);
            // drawerAdapter is non-null here because refreshTabs built it at the start of
            // onCreate.
            this.tabAdapter.restoreState(icicle);
            this.drawerAdapter.setSelectedTab(tabAdapter.getCurrentTabId());
		}
		else
        {
        	handleIntent(getIntent());
		}

        // Launch tasks run only on a fresh start, not when the activity is recreated from saved
        // state.
        if (null == icicle) AppLaunchTasks.run();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Loading image view; it becomes null once onReady has removed it, which ShowLoadingTask and
     * onReady both check.
     */
    ImageView startImage;

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Syncing after restore lets the toggle icon match the drawer's restored state.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
	protected void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
        // A request not yet served is saved instead of the current tab, so a recreated activity
        // still opens it.
        outState.putString(startTabKey, pendingTab == null ? tabAdapter.getCurrentTabId() : pendingTab);
        outState.putParcelable(tabArgsKey, pendingTabArgs);
        outState.putParcelable(startUriKey, pendingUri);
        outState.putString("tabm_current", tabAdapter.getCurrentTabId());
        outState.putString("tabm_lastnontransient", tabAdapter.getLastNonTransientTabId());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        tabsController.resume();
        SessionTracker.resume();

		// Before onReady, parked requests stay for onReady; afterwards each resume serves them,
		// URI first, and clears them whatever the outcome.
		if (tabsReady)
		{
			if (pendingUri != null)
			{
                tabAdapter.tryHandleUri(pendingUri);
			}
			else if (pendingTab != null)
			{
                tabAdapter.tryOpenTab(pendingTab, pendingTabArgs);
			}
			pendingUri = null;
			pendingTab = null;
			pendingTabArgs = null;
		}
    }

	@Override
	protected void onPause()
	{
		// isFinishing tells the delegate whether this pause ends the activity.
		this.tabsController.pause(isFinishing());
		super.onPause();
	}

    @Override
	public void onDestroy()
	{
		ImageLoader.getInstance().removeListener(this);
		this.tabsController.destroy();
		ResultCache.getDefault().clear();
		super.onDestroy();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Results the ticket helper consumes are not passed on to the superclass.
    	if (!TickeosHelper.handleKeyResult(this, requestCode, resultCode))
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed()
	{
		// An open drawer only closes; nothing else happens on that press.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			drawerLayout.closeDrawers();
			exitGuard.reset();
			return;
		}
		// Source 1 makes TabFragment.handleBack pop a single back stack entry, whereas source 2
		// would clear the whole stack.
		if (backListener != null && backListener.handleBack(1))
		{
			return;
		}
		if (this.tabsReady && tabAdapter.goBackToLastTab())
		{
			return;
		}
		// The app quits only when the exit guard returns true.
		if (!exitGuard.confirmExit())
		{
			return;
		}
		exitApp();
	}

    /**
     * Only one handler is held; a later registration replaces the earlier one.
     */
    @Override
    public final void setBackHandler(TabContainer.BackHandler listener)
    {
        this.backListener = listener;
    }

    @Override
    public final void clearBackHandler(TabContainer.BackHandler listener)
    {
        // Clearing only a matching handler stops a fragment pausing late from removing a newer
        // fragment's registration.
        if (this.backListener == listener)
        {
            this.backListener = null;
        }
    }

    @Override
    public final void onTitleChanged(FragmentNavigator fragment, CharSequence title)
    {
        // Titles from fragments other than the current tab are ignored, and a null title shows the
        // default title.
        Fragment currentFragment = tabAdapter.getCurrentFragment();
        if (currentFragment == fragment)
        {
            if (title == null)
            {
                title = getText(R.string.title_default);
            }
            getSupportActionBar().setTitle(title);
        }
    }

	@Override
	public final int addFragment(Fragment fragment, String key)
	{
		// Fragments are added through the tab fragments; calling this on the activity always
		// throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void onExitRequested(boolean byUser)
	{
		// Exit requests not made by the user are ignored.
		if (byUser)
		{
            exitApp();
		}
	}

	@Override
	public final void onImagesChanged()
	{
        updateDrawerImage();
		// Changed images can alter tab icons and the drawer picture, so both are reloaded.
		refreshTabs();
	}

    private void updateDrawerImage()
    {
        // Nothing changes while the bitmap is missing or the view is not yet found; the next image
        // change calls this again.
        Bitmap bitmap = ImageLoader.getInstance().getBitmap("icons/menu/navigation-drawer-image");
        if (bitmap != null && this.drawerImage != null) {
            Drawable image = new BitmapDrawable(getResources(), bitmap);
            this.drawerImage.setImageDrawable(image);
        }
    }

    private void refreshTabs()
    {
        // Refilling rather than replacing keeps the list shared with the drawer adapter, which
        // then only needs a redraw.
        if (this.tabItems == null) {
            this.tabItems = new ArrayList<MainTab>(TabRegistry.getTabs());
        } else {
            this.tabItems.clear();
            this.tabItems.addAll(TabRegistry.getTabs());
        }
        ImageLoader.getInstance().registerMenu(tabsObserver, this.tabItems);
        if (this.drawerAdapter == null) {
            this.drawerAdapter = new TabListAdapter(this, R.layout.row_drawer, this.tabItems);
        } else {
            this.drawerAdapter.notifyDataSetChanged();
        }
    }

	private void handleIntent(Intent intent)
	{
		// A VIEW intent with a URI or a START intent with a tab id is served at once when tabs and
		// the delegate are ready, and parked otherwise; intents lacking that data are ignored.
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri uri = intent.getData();
			if (uri != null)
			{
				if (this.tabsReady && this.tabsController.isReady())
				{
					try {
                        // A NavigationException is swallowed here, so a URI that cannot be opened
                        // does nothing.
                        tabAdapter.handleUri(uri);
					} catch (NavigationException e) {
					}
				}
				else
				{
					setPendingUri(uri);
				}
			}
		}
		else if ("de.allavan.uptrade.android.galtador.START".equals(intent.getAction()))
		{
			Bundle args = intent.getExtras();
			if (args != null)
			{
				String tabId = args.getString(startTabKey);
				if (tabId != null)
				{
					Parcelable parcel = args.getParcelable(tabArgsKey);
					// A parcelable that is not a Bundle is treated as no arguments.
					Bundle tabArgs = parcel instanceof Bundle ? (Bundle) parcel : null; // can be null
					if (this.tabsReady && this.tabsController.isReady())
					{
                        tabAdapter.tryOpenTab(tabId, tabArgs);
					} else {
						setPendingTab(tabId, tabArgs);
					}
				}
			}
		}
	}

	private void setPendingTab(String tab, Bundle args)
	{
		pendingTab = tab;
		pendingTabArgs = args;
		pendingUri = null;
	}

	private void setPendingUri(Uri uri)
	{
		pendingTab = null;
		pendingTabArgs = null;
		pendingUri = uri;
	}

	/**
	 * The last lasting tab is saved first, then this and the activities below it with the same
	 * affinity finish.
	 */
	public final void exitApp()
	{
		saveLastTab();
		ActivityCompat.finishAffinity(this);
	}

	private void saveLastTab()
	{
        // Nothing is saved when the tab manager reports no lasting tab, keeping the previously
        // stored one.
        String tabID = tabAdapter.getLastNonTransientTabId();
		if (tabID != null)
        {
            AppSettings.getInstance().setCurrentTab(tabID);
        }
	}

	@Override
	public final void onReady()
	{
		tabsController.markReady();

        // If the package cannot be read, version 0 is used, which equals the preference default.
        int currentVersion = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = AppSettings.getInstance().getPreferences();
        int shownVersion = prefs.getInt("pref_update_screen", 0);

        // The dialog appears once per version code: with 41 stored and 42 installed it shows and
        // stores 42, so later starts skip it.
        if (shownVersion != currentVersion) {
            UpdateInfoDialog.show(this, currentVersion);
            SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
            editor.putInt("pref_update_screen", currentVersion);
            editor.commit();
        }

		// Without a loaded manifest no tabs are opened; a dialog explains this, and cancelling it
		// quits the app.
		if (ImageLoader.getInstance().getManifest().isLoaded())
		{
            // A null startImage means this setup already ran; it must run only once.
            if (this.startImage == null) {
                throw new IllegalStateException("tabs are already initialized");
            }

			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			// remove "Ladebildschirm"
            this.startImage.setVisibility(View.GONE);
            this.startImage.setImageResource(0);
            DepartureText.removeFromParent(this.startImage);
            this.startImage = null;

			drawerList.setAdapter(drawerAdapter);
			drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

            // Requests are copied and cleared before tabsReady is set, so onResumeFragments cannot
            // serve them a second time.
            final String reqTab = pendingTab;
            final Bundle reqTabData = pendingTabArgs;
            final Uri reqUri = pendingUri;
			pendingTab = null;
			pendingTabArgs = null;
			pendingUri = null;
			tabsReady = true;

            // Fallback order: the parked URI, else the parked tab, else the timetable tab, each
            // failure logged before trying the next.
            boolean tabOpened = false;
            if (reqUri != null)
            {
                try {
                    tabAdapter.handleUri(reqUri);
                    tabOpened = true;
                } catch (NavigationException e) {
                    AppLogger.error(TAG, e);
                }
            }
            if (!tabOpened && reqTab != null)
            {
                try {
                    tabAdapter.openTab(reqTab, reqTabData);
                    tabOpened = true;
                } catch (NavigationException e) {
                    AppLogger.error(TAG, e);
                }
            }
            if (!tabOpened)
            {
                final String defaultTab = "timetable";
                try {
                    tabAdapter.openTab(defaultTab, null);
                } catch (NavigationException e) {
                    AppLogger.error(TAG, e);
                }
            }
            getSupportActionBar().show();
            // The toggle and menu are synced to the now visible action bar and unlocked drawer.
            this.drawerToggle.syncState();
            supportInvalidateOptionsMenu();
		}
		else
		{
			// The cancel button cancels the dialog, which triggers ExitOnCancelListener, so every
			// way of cancelling quits the app.
			new AlertDialog.Builder(this).setTitle(R.string.LoadingView_manifest_noconfig_title).setMessage(
							R.string.LoadingView_manifest_noconfig_text).setNegativeButton(R.string.cancel, new DismissDialogListener(this)).setOnCancelListener(
							new ExitOnCancelListener(this)).show();
		}
	}

    private ActionBarDrawerToggle drawerToggle;

    /**
     * One shared instance lets removeCallbacks drop an earlier queued close before a new one is
     * posted.
     */
    Runnable closeDrawerTask = new CloseDrawerTask(this);

    /**
     * Turns tab ids from the drawer and the more menu into openTab calls.
     */
    TabSelectionListener tabClickListener = new TabSwitchListener(this);

    @Override
    public final TabNavigator getConfig()
    {
        // The tab manager also serves as this activity's tab navigator.
        return this.tabAdapter;
    }
}
