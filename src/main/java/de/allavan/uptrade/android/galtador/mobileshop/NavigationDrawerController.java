package de.allavan.uptrade.android.galtador.mobileshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityOptionsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTab;
import de.allavan.uptrade.android.galtador.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.galtador.activity.tabs.TabListAdapter;
import de.allavan.uptrade.android.galtador.activity.tabs.TabRegistry;
import de.allavan.uptrade.android.galtador.activity.tabs.TabSelectionListener;
import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.rendavia.mticket.TickeosLibraryNavigationDrawerHandler;

import app.galtador.ui.BaseLinkHandler;
import app.galtador.ui.ImageLoader;
import app.galtador.ui.MenuItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the navigation drawer for the tickeos library screens.
 */
public final class NavigationDrawerController implements AdapterView.OnItemClickListener, TickeosLibraryNavigationDrawerHandler,
		ImageLoader.ContentListener {
	/** The currently active tab. */
	/* package */final String activeTabId;

	/** A list of the weak references to the drawer views. */
	private final List<WeakReference<View>> itemViews = new ArrayList<WeakReference<View>>();

	/**
	 * Initializes a new instance of the {@link NavigationDrawerController} class.
	 * 
	 * @param activeTabId
	 *            The active tab.
	 */
	public NavigationDrawerController(final String activeTabId) {
		// Registering here lets onContentChanged refresh every drawer created by this controller.
		this.activeTabId = activeTabId;

		// Listen for content changes
		ImageLoader.getInstance().addListener(this);
	}

	@Override
	public final View getNavigationDrawerLayout(final Context context, final ViewGroup viewGroup, final DrawerLayout drawerLayout) {
		// Inflated with attachToRoot false, so the caller adds the returned view; viewGroup only
		// informs inflation.
		final ViewGroup wrapper = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.comp_drawer, viewGroup, false);
		ListView drawerListview = wrapper.findViewById(R.id.drawer_listview);

		// Set the width of the drawer
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(context.getResources()
				.getDimensionPixelSize(R.dimen.drawer_width),
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Fixed width from the drawer_width dimension, full parent height.
		wrapper.setLayoutParams(params);

		// Load the menu items and create the adapter
		final List<MainTab> items = loadTabs(context);
		TabListAdapter adapter = new TabListAdapter(context, R.layout.row_drawer, items);
		// Marks the tab this controller was built for, not the last tapped one.
		adapter.setSelectedTab(this.activeTabId);

		// The DrawerLayout is kept as the list's tag, so onItemClick can close the drawer without
		// a field.
		drawerListview.setTag(drawerLayout);
		drawerListview.setAdapter(adapter);
		drawerListview.setOnItemClickListener(this);

		// Prune outdated views, before there may be pileup if the user opens and closes the
		// navigation drawer frequently
		pruneViews();

		// Load the image, if loaded
		ImageView imageView = wrapper.findViewById(R.id.drawer_imageview);
		// The bitmap may be null if not yet loaded. onContentChanged later refreshes only the
		// list, not this image.
		Bitmap drawerImage = ImageLoader.getInstance().getBitmap("icons/menu/navigation-drawer-image");
		// The image view may be absent from the layout, so both values are checked.
		if (drawerImage != null && imageView != null) {
			Drawable d = new BitmapDrawable(context.getResources(), drawerImage);
			imageView.setImageDrawable(d);
		}

		// Store a weak reference, for the update when the content changed
		this.itemViews.add(new WeakReference<View>(wrapper));

		// Only weak references are stored, so this controller does not keep discarded drawer views
		// alive.
		return wrapper;
	}

	/**
	 * Loads and initializes the drawer items.
	 * 
	 * @param context
	 *            The context in which the drawer is created.
	 * @return The loaded tabs.
	 */
	private List<MainTab> loadTabs(final Context context) {
		// Load the menu items and create the adapter
		List<MainTab> menuItems = new ArrayList<MainTab>(TabRegistry.getTabs());

		// Create the listener and add the menu tabs
		TabLauncher launcher = new TabLauncher(context);
		// Menu links go through the tracking listener, which opens them as "more.<key>" tabs via
		// TabLauncher.
		BaseLinkHandler handler = new DrawerTrackingListener(context, launcher);
		// Gets a copy, because the registry list is unmodifiable.
		ImageLoader.getInstance().registerMenu(handler, menuItems);
		return menuItems;
	}

	@Override
	public final ActionBarDrawerToggle getActionBarDrawerToggle(final Activity hostActivity,
			final DrawerLayout drawerLayout) {
		ActionBarDrawerToggle drawerToggle = new TickeosDrawerToggle(this,
				hostActivity, drawerLayout, drawerLayout);

		return drawerToggle;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Get the object from the item's position (instead of casting from the view)
		Object selItem = parent.getItemAtPosition(position);
		// Adapter items come from a List<MainTab>, so the cast holds.
		MainTab selectedTab = (MainTab) selItem;

		// Set the selected tab
		TabListAdapter adapter = (TabListAdapter) parent.getAdapter();
		// The highlight moves before the drawer closes, so the tap shows right away.
		selectTab(adapter, selectedTab.tabId);

		DrawerLayout drawerLayout = (DrawerLayout) parent.getTag();
		// The tag is null if the list was not set up by getNavigationDrawerLayout.
		if (drawerLayout != null) {
			// Close the drawer after a short delay
			parent.postDelayed(new CloseDrawerRunnable(drawerLayout), 50);
		}

		// Check if we're opening a new tab instance
		if (!this.activeTabId.equals(selectedTab.tabId)) {
			// Invoke the activity to open the tab
			selectedTab.open(new TabLauncher(parent.getContext()));
		}
	}

	/**
	 * Selects a tab in the specified adapter.
	 * 
	 * @param adapter
	 *            The adapter.
	 * @param tabId
	 *            The id that should be selected.
	 */
	/* package */static void selectTab(final TabListAdapter adapter, final String tabId) {
		// A null adapter is ignored.
		if (adapter != null) {
			adapter.setSelectedTab(tabId);
			// Without this the list would not redraw the selection change.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onContentChanged() {
		// Dead references are skipped here; they are removed only on the next
		// getNavigationDrawerLayout.
		for (WeakReference<View> viewRef : this.itemViews) {
			View view = viewRef.get();
			if (view != null) {
				ListView listView = view.findViewById(R.id.drawer_listview);
				if (listView != null) {
					// Get the tab list and update it
					final ListAdapter listAdapter = listView.getAdapter();
					if (listAdapter instanceof TabListAdapter) {
						TabListAdapter adapter = (TabListAdapter) listAdapter;
						// Rebuilds from the registry and the image loader each time, so new menu
						// links appear in open drawers.
						adapter.setTabs(loadTabs(view.getContext()));
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Prunes dead references from the item views list.
	 */
	private void pruneViews() {
		// Iterates backwards, so removing an entry does not shift indices still to be visited.
		for (int i = this.itemViews.size() - 1; i >= 0; i--) {
			WeakReference<View> ref = this.itemViews.get(i);
			if (ref.get() == null) {
				this.itemViews.remove(i);
			}
		}
	}

	/**
	 * Opens the tabs of clicked menu items.
	 */
	public final class DrawerTrackingListener extends BaseLinkHandler {
		/** The launcher for tabs. */
		private TabSelectionListener launcher;

		/**
		 * Initializes a new instance of the {@link DrawerTrackingListener} class.
		 * 
		 * @param context
		 *            The context on which to handle the links.
		 * @param launcher
		 *            The launcher for the tabs.
		 */
		public DrawerTrackingListener(final Context context, final TabLauncher launcher) {
			super(context);
			this.launcher = launcher;
		}

		@Override
		public final void openList(final MenuItem2 menuItem) {
			// Clicked and opened links both launch the tab.
			trackTab(menuItem);
		}

		@Override
		public final void openWebview(final MenuItem2 menuItem) {
			trackTab(menuItem);
		}

		private void trackTab(final MenuItem2 menuItem) {
			// Menu item tabs get IDs of the form "more.<key>"; for example, key "news" gives
			// "more.news".
			String baseTabKey = "more";
			String tabId = baseTabKey + "." + menuItem.getKey();

			this.launcher.onTabSelected(tabId);
		}
	}

	/**
	 * Opens tabs in the main tab activity.
	 */
	private final class TabLauncher implements TabSelectionListener {
		/** The context to launch in */
		private final Context context;

		/**
		 * Initializes a new instance of the TabLauncher class.
		 * 
		 * @param ctx
		 *            The context in which the intent should be launched.
		 */
		public TabLauncher(final Context ctx) {
			this.context = ctx;
		}

		@Override
		public final void onTabSelected(final String tabId) {
			Intent activityIntent = MainTabActivity.createIntent(tabId, null, true);

			// The startActivity overload with options needs API 16 (JELLY_BEAN); older versions
			// use the plain call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Zero animation resources mean no enter or exit animation.
				ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(
						this.context, 0, 0);
				this.context.startActivity(activityIntent, activityOptions.toBundle());
			} else {
				this.context.startActivity(activityIntent);
			}

			// overridePendingTransition exists only on Activity; other contexts keep the default
			// transition.
			if (this.context instanceof Activity) {
				((Activity) this.context).overridePendingTransition(0, 0);
			}
		}
	}
}
