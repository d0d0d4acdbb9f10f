package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * An immutable tab entry, representing a main tab in the app.
 */
public abstract class MainTab {
	/** The tab's unique ID. */
	public final String tabId;

	/** The sort order of the tab. */
	public final int order;

	/** A value indicating whether the tab is visible. */
	public final boolean visible;

	/** A value indicating whether the tab is external. */
	public final boolean external;

	/**
	 * Initializes a new instance of the MainTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 * @param order
	 *            The sort order of the tab.
	 */
	public MainTab(final String tabId, final int order) {
		// Tabs built through this constructor are never external.
		this(tabId, order, false);
	}

	/**
	 * Initializes a new instance of the MainTab class.
	 * 
	 * @param tabId
	 *            The tab's unique ID.
	 * @param order
	 *            The sort order of the tab.
	 * @param external
	 *            A value indicating whether the tab is external.
	 */
	public MainTab(final String tabId, final int order, final boolean external) {
		this.tabId = tabId;
		this.order = order;
		// Every tab is visible: no constructor takes a visibility flag, so the registry's visible
		// filter keeps all tabs.
		this.visible = true;
		this.external = external;
	}

	/**
	 * Retrieves the human-readable title for this tab.
	 * 
	 * @param context
	 *            The context for the loading.
	 * @return The title.
	 */
	public CharSequence getTitle(final Context context) {
		// The title is resolved from resources by tab ID, so each tab ID must match its resource
		// names.
		return TabRegistry.getTabTitle(context, this);
	}

	/**
	 * Retrieves the icon for the specified tab.
	 * 
	 * @param context
	 *            The context for the loading.
	 * @param active
	 *            A value indicating whether the icon for the active tab is to be retrieved, or the
	 *            default icon.
	 * @return The drawable for the icon. Note that this can be null, since not
	 *         all tabs have icons.
	 */
	public Drawable getIcon(final Context context, final boolean active) {
		int resourceId = TabRegistry.getTabIcon(context, this, active);
		// Zero means no icon resource was found, so null is returned instead of loading resource
		// 0.
		if (resourceId != 0) {
			return context.getResources().getDrawable(resourceId);
		}

		return null;
	}

	/**
	 * Creates the intent for this tab.
	 * 
	 * @param args
	 *            Custom arguments for the intent. Can be null.
	 * @return The intent for the tab.
	 * @throws UnsupportedOperationException
	 *             If the intent cannot be created.
	 */
	public abstract Intent createIntent(final Bundle args);

	/**
	 * Creates the local fragment for this tab.
	 * 
	 * @return The local fragment for the tab.
	 * @throws UnsupportedOperationException
	 *             If the fragment cannot be created.
	 */
	public abstract TabFragment createFragment();

	/**
	 * Opens the specified tab by passing its ID to the launcher.
	 * 
	 * @param launcher
	 *            The listener that switches to the tab.
	 */
	public abstract void open(final TabSelectionListener launcher);

	/**
	 * Checks whether this tab accepts the specified ID. By default no ID is accepted.
	 * 
	 * @param id
	 *            The ID to check for.
	 * @return A value indicating whether this tab accepts the ID.
	 */
	public boolean accepts(final String id) {
		// Subclasses override this to claim IDs other than their own tabId.
		return false;
	}

	/**
	 * Checks if this tab uses intents.
	 * 
	 * @return A value indicating whether this tab uses intents.
	 */
	public abstract boolean usesIntent();

	/**
	 * Represents the base class for a tab that is shown by an intent.
	 */
	public abstract static class IntentTab extends MainTab {
		/**
		 * Initializes a new instance of the IntentTab class.
		 * 
		 * @param tabId
		 *            The tab's unique ID.
		 */
		public IntentTab(final String tabId) {
			// All intent tabs share order 11. If several are registered, their relative order
			// follows the registry's HashMap iteration, which is unspecified.
			super(tabId, 11);
		}

		@Override
		public final boolean usesIntent() {
			return true;
		}

		/**
		 * This always throws, so callers must check usesIntent() before asking for a fragment.
		 */
		@Override
		public final TabFragment createFragment() {
			// Intent-tabs don't create fragments
			throw new UnsupportedOperationException();
		}

		@Override
		public final void open(final TabSelectionListener launcher) {
			// Intent tabs and fragment tabs both open by handing their ID to the launcher.
			launcher.onTabSelected(this.tabId);
		}
	}

	/**
	 * Represents the base class for a tab that is shown by a fragment.
	 */
	public abstract static class FragmentTab extends MainTab {
		/**
		 * Initializes a new instance of the FragmentTab class with an internal
		 * tabOrder.
		 * 
		 * @param tabId
		 *            The tab's unique ID.
		 * @param tabOrder
		 *            The unique tab order index.
		 */
		public FragmentTab(final String tabId, final int tabOrder) {
			super(tabId, tabOrder);
		}

		/**
		 * Initializes a new instance of the FragmentTab class as an external tab.
		 * 
		 * @param tabId
		 *            The tab's unique ID.
		 */
		public FragmentTab(final String tabId) {
			// External fragment tabs all share order 23. That places them after reports (17) and
			// before imprint (27).
			super(tabId, 23, true);
		}

		@Override
		public final boolean usesIntent() {
			return false;
		}

		/**
		 * This always throws, so callers must check usesIntent() before asking for an intent.
		 */
		@Override
		public final Intent createIntent(final Bundle args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final void open(final TabSelectionListener launcher) {
			launcher.onTabSelected(this.tabId);
		}
	}
}
