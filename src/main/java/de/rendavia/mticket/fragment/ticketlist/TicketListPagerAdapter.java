/*
 * Builds the ticket list tabs for a pager: VALID first, CREDIT next only when the active backend
 * enables it, and EXPIRED last. One list maps positions to tab ids, so getItem, getPageTitle,
 * indexOfTab and getTabId agree. Ticket tabs get a TicketListFragment and the credit tab a
 * CreditListFragment. It also keeps the view of the current primary page, and for an unexpected
 * tab id builds a detailed IllegalStateException.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.galtador.ui.R;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TicketListPagerAdapter extends FragmentPagerAdapter {

  private final Context context;
  /**
   * Filled once in the constructor; its order is the page order. With credit enabled, positions 0,
   * 1, 2 are VALID, CREDIT, EXPIRED; otherwise 0, 1 are VALID, EXPIRED.
   */
  private final ArrayList<TicketListTabId> tabs = new ArrayList<>();

  private View currentView;

  public TicketListPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.context = context;
    tabs.add(TicketListTabId.VALID);
    if (BackendRegistry.getActiveBackend().isCreditTabEnabled()) {
      tabs.add(TicketListTabId.CREDIT);
    }
    tabs.add(TicketListTabId.EXPIRED);
  }

  @Override
  public int getCount() {
    return tabs.size();
  }

  @Override
  public Fragment getItem(int position) {
    TicketListTabId id = tabs.get(position);
    switch (id) {
      case VALID:
      case EXPIRED:
        return new TicketListFragment(id);
      case CREDIT:
        return new CreditListFragment(id);
      default:
        throw unknownTabError(id);
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    TicketListTabId id = tabs.get(position);
    switch (id) {
      case VALID:
        return getTabTitle(R.string.tab_name_current);
      case EXPIRED:
        return getTabTitle(R.string.tab_name_expired);
      case CREDIT:
        return getTabTitle(R.string.tab_name_credit);
      default:
        throw unknownTabError(id);
    }
  }

  private String getTabTitle(int resId) {
    // Upper-cased with German locale rules, regardless of the device locale.
    return context.getString(resId).toUpperCase(Locale.GERMANY);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    // Updated whenever the pager reports its primary page; it is null if that fragment has no view
    // yet.
    currentView = ((Fragment) object).getView();
  }

  public int indexOfTab(TicketListTabId tabId) {
    // Returns -1 for a tab that is not in the list, for example CREDIT when the backend disables
    // it.
    return tabs.indexOf(tabId);
  }

  public TicketListTabId getTabId(int position) {
    return tabs.get(position);
  }

  /**
   * The message lists the offending tab, the current tabs, the ids the switches handle and all
   * enum values, which helps diagnose an id that no case covers.
   */
  private IllegalStateException unknownTabError(TicketListTabId id) {
    StringBuilder builder = new StringBuilder();

    builder.append("tab=").append(describeTab(id));
    builder.append(" tabs=").append(describeTabs(tabs));
    builder.append(" known=").append(describeTabs(ListUtils.asArrayList(new TicketListTabId[]{
      TicketListTabId.VALID,
      TicketListTabId.CREDIT,
      TicketListTabId.EXPIRED})));
    builder.append(" enumValues=").append(describeTabs(Arrays.asList(TicketListTabId.values())));
    return new IllegalStateException(builder.toString());
  }

  private static String describeTabs(List<TicketListTabId> tabs) {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    for (TicketListTabId tab : tabs) {
      // A length above one means an entry already follows the opening bracket, so a separator is
      // needed.
      if (builder.length() > 1) {
        builder.append(", ");
      }
      builder.append(describeTab(tab));
    }
    builder.append("]");
    return builder.toString();
  }

  private static String describeTab(TicketListTabId tab) {
    if (tab == null) {
      return "null";
    }
    StringBuilder builder = new StringBuilder();
    // Produces text such as Tab@<identity hash>{VALID(<toInt value>)}.
    builder.append("Tab@").append(System.identityHashCode(tab)).append("{");
    builder.append(tab.toString()).append("(").append(tab.toInt()).append(")}");
    return builder.toString();
  }

  public View getCurrentView() {
    return currentView;
  }
}
