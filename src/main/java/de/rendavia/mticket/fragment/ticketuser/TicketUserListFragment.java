/*
 * Shows the ticket users from TicketUserListAdapter in a list and hands the chosen one back to the
 * fragment that opened it. A tap passes on the chosen user through deliverResult and then pops the
 * back stack; the adapter's ME_ITEM row is passed on as null. The context menu edits or removes a
 * row, and the options menu adds a user. Both edit paths open TicketUserEditFragment with request
 * code 24, which onActivityResult matches so that an edit of the current selection is passed
 * straight back. onResume starts an adapter reload and onPause cancels it, while AdapterObserver
 * keeps the progress bar in step with the adapter's loading state.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.galtador.ui.R;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.ticketuser.TicketUser;

import java.util.ArrayList;

public class TicketUserListFragment extends BaseFragment implements AdapterView.OnItemClickListener, TicketUserListAdapter.AboutListener {

    public TicketUserListFragment() {
        // Required empty constructor
    }

    /**
     * Argument key for the id of the currently selected user; the class name prefix keeps it apart
     * from other keys in the same bundle.
     */
    private static final String TICKETUSER_ID_KEY = TicketUserListFragment.class.getName() + ".TICKETUSER_ID";


    /**
     * Result extra key holding the chosen TicketUser, or null when the ME_ITEM row was picked.
     */
    public static final String TICKETUSER_EXTRA = TicketUserListFragment.class.getName()
            + ".TICKETUSER";


    /**
     * onCreateView builds a new adapter only when this is still null, so the same adapter instance
     * is reused when the view is rebuilt.
     */
    TicketUserListAdapter adapter;

    /**
     * Creates a new TicketUserListFragment
     */
    public TicketUserListFragment(long ticketUserId) {
        // The selected id is kept in the arguments so both onCreateView and onActivityResult can
        // read it later.
        Bundle args = new Bundle();
        args.putLong(TICKETUSER_ID_KEY, ticketUserId);
        setArguments(args);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.listview_ticket_user) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Only rows for which getUser returns a user get the edit and remove menu.
            if (adapter.getUser(adapterMenuInfo.position) != null) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.tickeos_fragment_ticketuser_context, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any item other than edit is handled as removal of that row's user.
        if (item.getItemId() == R.id.tickeos_action_edit) {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            TicketUser user = adapter.getUser(adapterMenuInfo.position);
            if (user != null) {
                openDetailFragment(user);
            }
        } else {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            TicketUser user = adapter.getUser(adapterMenuInfo.position);
            if (user != null) {
                adapter.removeUser(user);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tickeos_fragment_ticketuserlist, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 24 is the request code set in openDetailFragment; other codes and cancelled edits are
        // ignored.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {

            TicketUser user = data.getParcelableExtra(TicketUserEditFragment.TICKET_USER_EXTRA);

            // Example: if this list was opened with selected id 7 and user 7 was edited, the
            // edited copy is delivered at once so the caller gets the new data; an edit of any
            // other user delivers nothing here.
            if (user != null && user.getId() == getArguments().getLong(TICKETUSER_ID_KEY, -1L)) {
                // the currently selected user is edited so return it
                Intent returnData = new Intent();
                returnData.putExtra(TICKETUSER_EXTRA, user);
                deliverResult(Activity.RESULT_OK, returnData);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tickeos_fragment_ticketuserlist, container, false);
        ListView mNotificationList = rootView.findViewById(R.id.listview_ticket_user);
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);

        if (adapter == null) {
            adapter = new TicketUserListAdapter(getActivity(), new ArrayList<>());
        }
        // Marks the row whose id matches the selected user from the arguments.
        adapter.setSelectedId(getArguments().getLong(TICKETUSER_ID_KEY));

        mNotificationList.setAdapter(adapter);
        mNotificationList.setOnItemClickListener(this);
        registerForContextMenu(mNotificationList);

        // The observer reads adapter.isLoading() on every change, so the progress bar hides once
        // loading finishes.
        adapter.registerDataSetObserver(new AdapterObserver(this));
        adapter.setAboutListener(this);

        getNavigationController().refresh();
        getNavigationController().setTitle(R.string.tickeos_title_ticketuser);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent returnData = new Intent();
        // ME_ITEM is compared by reference and mapped to a null extra; any other item is cast to
        // TicketUser.
        returnData.putExtra(TICKETUSER_EXTRA, (adapter.getItem(position) == TicketUserListAdapter.ME_ITEM) ? null : (TicketUser) adapter.getItem(position));
        deliverResult(Activity.RESULT_OK, returnData);

        // Closes the list right after handing back the result.
        getEosFragmentManager().popBackStack();
    }

    public void editTicketUser(TicketUser user) {
        openDetailFragment(user);
    }

    private void openDetailFragment(TicketUser user) {
        final Fragment fragment = new TicketUserEditFragment(user);
        // The target fragment and request code 24 route the edit fragment's result back into
        // onActivityResult.
        fragment.setTargetFragment(this, 24);

        getEosFragmentManager().showFragment(fragment, null, 0, null, true, this
                .getTag() + ".DETAIL", -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_ticketuser) {
            // Passing null opens the edit fragment to create a new user.
            openDetailFragment(null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops the running load while paused and hides the progress bar so it does not stay
        // visible.
        adapter.cancelLoad();
        updateProgressBar(false, "");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is loaded again after returning from the edit
        // fragment; the bar stays visible until the observer sees loading end.
        adapter.reload();
        updateProgressBar(true, "");
    }

}
