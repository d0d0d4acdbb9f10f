/*
 * List adapter showing one row per tab with icon and title, used for the drawer and the home grid.
 * It reads the list it was given directly, so changes to that list show after
 * notifyDataSetChanged, and it highlights the row whose tab id equals the selected id.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

public class TabListAdapter extends BaseAdapter
{
    @SuppressWarnings("unused")
    private static final String TAG = TabListAdapter.class.getSimpleName();

    private final Context context;
    private final int layoutResId;

    private List<MainTab> tabs;

    private String selectedTab = null;

    public TabListAdapter(Context context, int layoutResId, List<MainTab> tabs)
    {
        this.context = context;
        this.layoutResId = layoutResId;
        this.tabs = tabs;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        return this.tabs.size();
    }

    private MainTab getTab(int index)
    {
        return this.tabs.get(index);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        return this.getTab(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int index)
    {
        // Row ids are positions, so they are not stable when the list is refilled.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        // Rows are inflated only when no recycled view is offered; a recycled row gets its icon,
        // text and background reset, so no old selection lingers.
        if (null == convertView) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(this.layoutResId, parent, false);
        } else {
            v = convertView;
        }

        ImageView icon = v.findViewById(R.id.img_icon);
        TextView text = v.findViewById(R.id.tv_text);

        MainTab tab = this.getTab(position);

        final CharSequence textStr;
        CharSequence title = tab.getTitle(context);
        // A tab without a title shows its raw tab id instead.
        if (title == null) {
            textStr = tab.tabId;
        } else {
            textStr = title;
        }

        // With no selected id set, equals on null is false, so no row is highlighted.
        final boolean isSelected = tab.tabId.equals(selectedTab);
        icon.setImageDrawable(tab.getIcon(context, isSelected));
        text.setText(textStr);

        if (isSelected) {
            v.setBackgroundColor(context.getResources().getColor(R.color.list_selected));
        } else {
            v.setBackgroundResource(R.drawable.list_selector);
        }

        return v;
    }

    public final void setSelectedTab(String tabId)
    {
        this.selectedTab = tabId;
    }

    public final void setTabs(List<MainTab> tabs)
    {
        // Replaces the list reference; the new list shows only after notifyDataSetChanged.
        this.tabs = tabs;
    }
}
