/*
 * Shows a search's connections in a ListView built in code. The Route comes in through the
 * fragment arguments, and a tap passes the tapped connection to TimetableController.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The connections of a search as a plain list; a tap shows a connection.
 */
public class RouteListFragment extends AppFragment implements AdapterView.OnItemClickListener {

    private static final String REQUEST_KEY = RouteListFragment.class.getName() + ".REQUEST";

    public final void setRequest(Route request) {
        ensureArguments().putParcelable(REQUEST_KEY, request);
    }

    private Route getRequest() {
        Route request = ensureArguments().getParcelable(REQUEST_KEY);
        // Falls back to Route.EMPTY when no request was set, so the views below never get null.
        return (request != null) ? request : Route.EMPTY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        Route request = getRequest();
        list.setAdapter(new TimetableListAdapter(inflater.getContext(), request.getEntries(), request.getDisplayInfo()));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Route request = getRequest();
        // position indexes getEntries, the same list the adapter was given, since getConnection
        // reads it.
        TimetableController.showConnection(this, request, request.getConnection(position));
    }
}
