package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.Context;

import app.galtador.ui.ImageLoader;
import app.galtador.ui.ResourceNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Represents the class that creates and looks up the tab-configuration. */
public final class TabRegistry {

	/* A comparator to change the order. */
	private static final Comparator<MainTab> orderComparator = new TabOrderComparator();

	/** An ordered list of all available tabs (including those that are hidden). */
	private static final List<MainTab> tabs;

	static {
		// Tabs are keyed by tabId, so registering a second tab with the same ID replaces the
		// first.
		Map<String, MainTab> allTabs = new HashMap<String, MainTab>();

		registerTab(allTabs, new TimetableTab("timetable"));
		registerTab(allTabs, new MonitorTab("monitor"));
		registerTab(allTabs, new SurroundingTab("surrounding"));
		registerTab(allTabs, new MticketTab("mticket"));
		registerTab(allTabs, new MapsTab("maps"));
		registerTab(allTabs, new ReportsTab("reports"));
		registerTab(allTabs, new SettingsTab("settings"));
		// The imprint tab exists only when the image loader has an "impress" entry; otherwise it
		// is missing from every list.
		if (ImageLoader.getInstance().hasEntry("impress")) registerTab(allTabs, new ImprintTab("imprint"));

		// Create a sorted list and filter from that
		List<MainTab> visibleTabs = new ArrayList<MainTab>();
		visibleTabs.addAll(allTabs.values());
		// Sorted ascending by order: timetable 2, monitor 3, surrounding 5, mticket 11, maps 13,
		// reports 17, settings 23, imprint 27. All values differ, so the result does not depend on
		// map iteration.
		Collections.sort(visibleTabs, orderComparator);

		// Filter the visible tabs
		List<String> activeTabs = new ArrayList<String>();
		for (MainTab tab : visibleTabs) {
			if (tab.visible) {
				// Add the tab to the list of active tabs
				activeTabs.add(tab.tabId);
			}
		}

		Collections.unmodifiableMap(allTabs);

		// The list is unmodifiable, so callers that add entries must copy it first, as the
		// navigation drawer does.
		tabs = Collections.unmodifiableList(visibleTabs);
		Collections.unmodifiableList(activeTabs);
	}

	/** A constant for the resource name segments. */
	private static final CharSequence RES_TAB = "tab";

	/** A constant for the resource name segments. */
	private static final CharSequence RES_ICON = "ic_tab";

	/**
	 * Retrieves the human-readable title for this tab.
	 * 
	 * @param context
	 *            The context for the loading.
	 * @param tab
	 *            The tab to load.
	 * @return The title.
	 */
	public static String getTabTitle(final Context context, final MainTab tab) {
		// The title resource is looked up from the segments "tab", the tab ID and "title".
		return ResourceNames.getStringByMinArgs(context, 3, RES_TAB, tab.tabId, "title");
	}

	/**
	 * Retrieves the icon for the specified tab.
	 * 
	 * @param context
	 *            The context for the loading.
	 * @param tab
	 *            The tab to load.
	 * @param active
	 *            A value indicating whether the icon for the active tab is to be retrieved, or the
	 *            default icon.
	 * @return The resource ID of the icon, or 0 if there is none.
	 */
	public static int getTabIcon(final Context context, final MainTab tab, final boolean active) {
		String tabId = tab.tabId;
		if (active) {
			// Active icons add an "active" segment after the tab ID. A missing resource yields 0,
			// which getIcon turns into null.
			return ResourceNames.findResourceId(context, "drawable", RES_ICON, tabId, "active");
		} else {
			return ResourceNames.findResourceId(context, "drawable", RES_ICON, tabId);
		}
	}

	/**
	 * Registers a tab id.
	 * 
	 * @param tabs
	 *            The map.
	 * @param tab
	 *            The tab entry.
	 */
	private static void registerTab(final Map<String, MainTab> tabs, final MainTab tab) {
		tabs.put(tab.tabId, tab);
	}

	/**
	 * Retrieves the ordered list of tabs.
	 * 
	 * @return The unmodifiable list of tabs.
	 */
	public static List<MainTab> getTabs() {
		return tabs;
	}

	/** Hiding ctor. */
	private TabRegistry() {
	}
}
