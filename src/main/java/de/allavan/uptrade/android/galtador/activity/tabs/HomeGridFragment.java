/*
 * Grid screen listing every registered tab; tapping a cell starts the tab activity for that tab,
 * and the grid reloads its tabs whenever the image loader reports changed images. The list and
 * adapter are created once and afterwards refilled in place, so the grid keeps the same adapter.
 * The fragment listens to the image loader while its view exists.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.ActionHandler;
import app.galtador.ui.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HomeGridFragment extends TabFragment implements AdapterView.OnItemClickListener, ImageLoader.Listener
{
    private TabListAdapter adapter;
    private ActionHandler tabsObserver;
    private List<MainTab> tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        GridView grid = v.findViewById(R.id.gridview);
        this.loadTabs();
        ImageLoader.getInstance().addListener(this);
        grid.setOnItemClickListener(this);
        grid.setAdapter(this.adapter);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        ImageLoader.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        MainTab tab = (MainTab) parent.getItemAtPosition(position);
        // The two-argument createIntent is not direct, so the intent goes through
        // LinkStartActivity.
        startActivity(MainTabActivity.createIntent(tab.tabId, null));
    }

    @Override
    public final void onImagesChanged()
    {
        this.loadTabs();
    }

    private void loadTabs()
    {
        // The adapter holds this very list, so it is refilled in place and the adapter is only
        // told to redraw.
        if (this.tabs == null) {
            this.tabs = new ArrayList<MainTab>(TabRegistry.getTabs());
        } else {
            this.tabs.clear();
            this.tabs.addAll(TabRegistry.getTabs());
        }
        ImageLoader.getInstance().registerMenu(tabsObserver, this.tabs);
        if (this.adapter == null) {
            this.adapter = new TabListAdapter(getActivity(), R.layout.cell_home_tab, this.tabs);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final Fragment createRootFragment()
    {
        // Returning null makes the inherited onViewCreated add no child fragment.
        return null;
    }
}
