/*
 * Shows the children of one menu entry as a list, locating the entry in the loaded "menu" by the
 * key path from its arguments. The screen title comes from that entry. Tapping a child performs
 * its action through a NavigationLinkHandler that holds the same path, so a nested list opens as
 * another MenuListFragment one key deeper.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment
        extends AppFragment
        implements AdapterView.OnItemClickListener
{
    private static final String TAG = MenuListFragment.class.getSimpleName();
    private static String PATH_KEY = MenuListFragment.class.getName() + ".PATH";
    private ListView listView;
    private MenuListAdapter adapter;

    private ArrayList<String> path;

    public MenuListFragment() {
    }

    public MenuListFragment(ArrayList<String> path) {
        ensureArguments().putStringArrayList(PATH_KEY, path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The path is read from the arguments, so it survives recreation of the fragment.
        path = getArguments().getStringArrayList(PATH_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, parent, false);
        listView = view.findViewById(R.id.listview);

        // Menü laden
        List<MenuItem2> menu = null;
        try {
            // On a load error the menu stays null and is turned into an empty list below, so the
            // lookup still runs.
            menu = (List<MenuItem2>) ImageLoader.getInstance().load("menu", MenuItem2.LIST_TYPE);
        } catch (MenuLoadException ex) {
            Diagnostics.error();
        }

        // Menüeintrag finden
        MenuItem2 item = MenuItem2.findByKeys(ListUtils.emptyIfNull(menu), path);

        // A lookup that finds nothing is only reported; the returned item's title and content are
        // still used.
        if (!item.isReal()) {
            new StringBuilder("onCreateView: item ").append(path).append(" not found");
            Diagnostics.warn();
        }

        // Titel
        setScreenTitle(item.getTitle().getText());

        // Liste
        adapter = new MenuListAdapter(getActivity(), item.getContent().getItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // These are cleared along with the view; onItemClick checks the adapter for null, so a
        // click arriving after destruction is ignored.
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        MenuListAdapter adapter = this.adapter;
        if (adapter != null) {
            MenuItem2 item = adapter.getItemAt(position);
            NavigationLinkHandler callback = new NavigationLinkHandler(this, path);
            item.getContent().perform(callback, item);
        }
    }
}
