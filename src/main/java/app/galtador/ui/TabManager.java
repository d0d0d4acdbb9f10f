/*
 * Switches between a fixed list of main tabs inside one fragment container, keeping one fragment
 * per tab, tagged with the tab id. Opening another tab detaches the old fragment. Tabs that use an
 * intent pass it to the subclass's handleIntent instead of showing a fragment. A URI is routed to
 * the first tab that accepts its first path segment. The manager remembers the current tab and the
 * last non-external tab so an external tab can go back, and restoreState rebuilds both from a
 * bundle.
 */
package app.galtador.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTab;
import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.text.MessageFormat;
import java.util.List;

public abstract class TabManager implements TabNavigator {
  private final List<MainTab> tabs;
  private final int containerId;
  private final FragmentManager fragmentManager;
  private MainTab currentTab = null;
  /**
   * Cached fragment of the current tab. It is null after restoreState until getCurrentFragment
   * finds it again by tag.
   */
  private TabFragment currentFragment = null;
  /**
   * Last opened tab whose external flag is false; goBackToLastTab returns to it.
   */
  private MainTab lastNonTransientTab = null;

  private static final String TAG = TabManager.class.getSimpleName();

  public TabManager(List<MainTab> tabs, FragmentManager fragmentManager) {
    this.tabs = tabs;
    this.containerId = R.id.fragment_container;
    this.fragmentManager = fragmentManager;
  }

  private MainTab findTab(String tabId) {
    if (tabId == null) return null;
    for (MainTab tab : tabs) {
      if (tabId.equals(tab.tabId)) return tab;
    }
    return null;
  }

  public final TabFragment tryHandleUri(Uri uri) {
    try {
      return handleUri(uri);
    } catch (NavigationException e) {
      return null;
    }
  }

  /**
   * Picks the first non-empty path segment, so "/map/12" gives "map" and a missing path gives an
   * empty string. Tabs are tried in list order, and a tab whose open yields no fragment, such as
   * an intent tab without one, is skipped. Pending transactions run first so the fragment is
   * attached before openUri.
   */
  public final TabFragment handleUri(Uri uri) throws NavigationException {
    String path = uri.getPath();
    String firstSegment = "";
    if (path != null) {
      String[] trimmedSegments = path.split("/");
      for (String segment : trimmedSegments) {
        if (segment.length() > 0) {
          firstSegment = segment;
          break;
        }
      }
    }
    for (int i = 0; i < tabs.size(); i++) {
      MainTab tab = tabs.get(i);
      if (tab.accepts(firstSegment)) {
        TabFragment fragment = openTab(tab, null);
        fragmentManager.executePendingTransactions();
        if (fragment != null) {
          fragment.openUri(uri, firstSegment);
          return fragment;
        }
      }
    }
    throw new NavigationException("Uri not handled");
  }

  public final TabFragment openTab(String tabId, Bundle fragmentState)
      throws InvalidFragmentException, TabNotFoundException {
    MainTab selectedTab = findTab(tabId);
    if (selectedTab == null) throw new TabNotFoundException();
    return openTab(selectedTab, fragmentState);
  }

  public final TabFragment tryOpenTab(String tabId, Bundle fragmentState) {
    try {
      return openTab(tabId, fragmentState);
    } catch (NavigationException e) {
      return null;
    }
  }

  private TabFragment findExistingFragment(MainTab tab) throws InvalidFragmentException {
    Fragment fragment = fragmentManager.findFragmentByTag(tab.tabId);
    if (fragment == null) return null;
    if (!(fragment instanceof FragmentNavigator)) {
      throw new InvalidFragmentException(MessageFormat.format(
          "Invalid fragment for tab {0} ({1})", tab.tabId, fragment.getClass().getName()));
    }
    return (TabFragment) fragment;
  }

  /**
   * A transaction is built only when the tab changes or the tab uses an intent; reopening the
   * current fragment tab just returns the fragment found by tag. The old fragment is detached,
   * then the new one is attached, or created and added under the tab id. When state is given,
   * pending transactions run first so the fragment exists before restoreState.
   */
  private TabFragment openTab(MainTab tab, Bundle fragmentState) throws InvalidFragmentException {
    TabFragment found = findExistingFragment(tab);
    String oldTabId = getCurrentTabId();
    String newTabId = tab.tabId;
    if (!newTabId.equals(oldTabId) || tab.usesIntent()) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      TabFragment oldFragment = getCurrentFragment();
      if (oldFragment != null) transaction.detach(oldFragment);
      currentTab = tab;
      if (tab.usesIntent()) {
        handleIntent(tab.createIntent(fragmentState));
      } else {
        found = attachOrAddTab(transaction, tab, found);
      }
      transaction.commit();
      currentFragment = found;
      if (fragmentState != null && currentFragment != null) {
        fragmentManager.executePendingTransactions();
        currentFragment.restoreState(fragmentState);
      }
      onTabChanged(tab);
      if (!tab.external) lastNonTransientTab = tab;
    } else {
      // Nothing to do. We're already on the desired tab.
    }
    return found;
  }

  private TabFragment attachOrAddTab(FragmentTransaction transaction, MainTab tab,
      TabFragment fragment) {
    if (fragment == null) {
      fragment = tab.createFragment();
      transaction.add(containerId, fragment, tab.tabId);
    } else {
      transaction.attach(fragment);
    }
    return fragment;
  }

  public abstract void handleIntent(Intent intent);

  public void onTabChanged(MainTab tab) {}

  /**
   * Falls back to a lookup by the current tab's tag and caches the result. It returns null when no
   * tab is current.
   */
  public final TabFragment getCurrentFragment() {
    if (currentFragment != null) return currentFragment;
    if (currentTab == null) return null;
    currentFragment = (TabFragment) fragmentManager.findFragmentByTag(currentTab.tabId);
    return currentFragment;
  }

  public final String getCurrentTabId() {
    return (currentTab != null) ? currentTab.tabId : null;
  }

  public final String getLastNonTransientTabId() {
    return (lastNonTransientTab != null) ? lastNonTransientTab.tabId : null;
  }

  /**
   * Only leaves an external tab, and only when a non-external tab was opened before. A failed open
   * is logged and reported as false.
   */
  public final boolean goBackToLastTab() {
    if (currentTab == null || !currentTab.external || lastNonTransientTab == null) {
      return false;
    }
    try {
      openTab(lastNonTransientTab, null);
      return true;
    } catch (NavigationException e) {
      AppLogger.logException(TAG, e);
      return false;
    }
  }

  /**
   * Unknown or missing tab ids in the bundle resolve to null through findTab.
   */
  public final void restoreState(Bundle bundle) {
    currentTab = findTab(bundle.getString("tabm_current"));
    lastNonTransientTab = findTab(bundle.getString("tabm_lastnontransient"));
  }
}
