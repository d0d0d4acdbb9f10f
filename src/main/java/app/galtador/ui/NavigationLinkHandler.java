/*
 * Action handler for menu navigation inside a fragment host. Web links open in a
 * ConnectionDetailFragment and lists open as a MenuListFragment, both shown through the host,
 * while browser and app links are handled by the base class.
 */
package app.galtador.ui;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class NavigationLinkHandler extends BaseLinkHandler {
    private static final String TAG = NavigationLinkHandler.class.getSimpleName();

    private FragmentNavigator host;
    private List<String> menuPath;

    public NavigationLinkHandler(FragmentNavigator host, List<String> menuPath) {
        // The host's fragment must already be attached, since its activity becomes the context
        // used to start intents.
        super(host.getFragment().getActivity());
        this.host = host;
        this.menuPath = menuPath;
    }

    @Override
    public final void openWebview(MenuItem2 item) {
        ConnectionDetailFragment fragment = new ConnectionDetailFragment();
        Bundle args = fragment.ensureArguments();
        args.putString(ConnectionDetailFragment.URL_KEY, item.getContent().getUrl());
        args.putParcelable(ConnectionDetailFragment.TITLE_KEY, item.getTitle());
        args.putBoolean(ConnectionDetailFragment.FROM_MENU_KEY, true);

        host.showFragment(fragment);
    }

    @Override
    public final void openList(MenuItem2 item) {
        // A new list is built so menuPath itself is left untouched; e.g. path [a] and key b give
        // [a, b].
        ArrayList<String> path = new ArrayList<>();
        path.addAll(menuPath);
        path.add(item.getKey());
        host.showFragment(new MenuListFragment(path));
    }
}
