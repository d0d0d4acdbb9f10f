/*
 * Hosts the invocation list and opens a detail screen on tap. onCreateView wires an
 * InvocationAdapter, which loads all records itself into the fresh empty list. onItemClick takes
 * the tapped record from that adapter and pushes an InvocationFragment for it with a back-stack
 * entry, so Back returns to the list.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.galtador.ui.R;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.peer.invocation.Invocation;

import java.util.ArrayList;

public class InvocationListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void setupNavigation() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickeos_fragment_list_shadowed, container, false);

        ListView listView = view.findViewById(R.id.listview);
        // A new list and adapter are made on each view creation, so records are queried again
        // whenever the view is rebuilt, for example when returning from the detail screen.
        listView.setAdapter(new InvocationAdapter(getActivity(), R.layout.tickeos_row_invocation, new ArrayList<Invocation>()));
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // The record is taken from the adapter the clicked ListView actually holds, indexed by the
        // tapped position.
        Invocation invocation = (Invocation) parent.getAdapter().getItem(position);
        getEosFragmentManager().replaceWithBackStack(new InvocationFragment(invocation), null);
    }
}
