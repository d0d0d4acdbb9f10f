/*
 * Base for the ticket list tabs. The tab id is passed through the fragment arguments and read back
 * in onCreate, so it is restored when the framework recreates the fragment with its no-argument
 * constructor. onCreateView inflates the shared layout with the list, a footer that shows the last
 * ticket sync time, and the empty text supplied by the subclass. The fragment registers with its
 * parent TicketListPagerFragment in onCreate and unregisters in onDestroy, so it has to be a child
 * of that pager, because both steps cast the parent.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.TickeosLibrary;

import app.galtador.ui.R;

import java.util.Calendar;

public abstract class TicketListBaseFragment extends Fragment {

    private static final String TAB_ARGUMENT_KEY = TicketListFragment.class.getName() + ".PAGE";

    private TicketListTabId tabId;

    private TextView footerView;

    private TextView emptyView;
    private RecyclerView listView;

    public TicketListBaseFragment() {

    }

    /**
     * A null tab id is stored as VALID, so onCreate always finds a key when this constructor was
     * used.
     */
    public TicketListBaseFragment(TicketListTabId tabId) {
        Bundle args = new Bundle();
        if (tabId != null) {
            args.putInt(TAB_ARGUMENT_KEY, tabId.toInt());
        } else {
            args.putInt(TAB_ARGUMENT_KEY, TicketListTabId.VALID.toInt());
        }
        setArguments(args);
    }

    public TicketListTabId getTabId() {
        return tabId;
    }

    public RecyclerView getListView() {
        return listView;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public abstract void reload();

    public abstract long getStableId();

    /**
     * Does nothing while there is no view. A sync time above 0 is shown as a two-digit day and
     * month, a four-digit year and a 24-hour hours:minutes time, in the default time zone. A time
     * of 0 or less shows the never-updated text.
     */
    protected void updateFooter() {
        if (this.footerView != null) {
            Context context = getActivity().getApplicationContext();
            long lastUpdateTime = TickeosLibrary.getLastTicketSyncDate(context);
            String footer = null;
            if (lastUpdateTime > 0) {
                Calendar lastUpdate = Calendar.getInstance();
                lastUpdate.setTimeInMillis(lastUpdateTime);
                String date = String.format(
                        "%td.%tm.%tY %tR",
                        lastUpdate, lastUpdate, lastUpdate, lastUpdate);
                String prefix = getActivity().getString(R.string.last_updated_at);
                footer = prefix + ' ' + date;
            } else {
                String neverUpdated = getActivity().getString(R.string.never_updated);
                footer = neverUpdated;
            }
            footerView.setText(footer);
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VALID is both the default when there are no arguments and the fallback when the key is
        // missing; a stored number that fromInt cannot map gives null and fails at once.
        this.tabId = TicketListTabId.VALID;

        Bundle arguments = getArguments();
        if (arguments != null) {
            int tabInt = arguments.getInt(TAB_ARGUMENT_KEY, tabId.toInt());
            this.tabId = TicketListTabId.fromInt(tabInt);
            if (this.tabId == null) {
                throw new IllegalArgumentException("tabInt == " + tabInt);
            }
        }

        ((TicketListPagerFragment) getParentFragment()).addRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticketlist, container, false);

        listView = rootView.findViewById(R.id.tickeos_ticketlist_listview);

        footerView = rootView.findViewById(R.id.tickeos_listview_footer);
        footerView.setVisibility(View.VISIBLE);

        emptyView = rootView.findViewById(R.id.tickeos_ticketlist_empty);
        // createEmptyText is called here, so a subclass must be able to build its text at the time
        // the view is created.
        emptyView.setText(createEmptyText());

        return rootView;
    }

    protected abstract CharSequence createEmptyText();

    @CallSuper
    @Override
    public void onDestroy() {
        ((TicketListPagerFragment) getParentFragment()).removeRefreshListener(this);
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // These are cleared so that updateFooter and getListView do not reach a destroyed view.
        footerView = null;

        listView = null;

        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        // The footer is refreshed each time the fragment becomes visible, because a sync may have
        // run while it was hidden.
        updateFooter();
    }
}
