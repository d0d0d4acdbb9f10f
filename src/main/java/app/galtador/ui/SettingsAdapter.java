/*
 * List adapter over a fixed list of SettingItem rows; it only counts and indexes them, and hands
 * each row's view building to the item, passing the recycled view along unchanged.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Lists the setting rows; each row builds its own view and handles its own taps.
 */
public class SettingsAdapter extends BaseAdapter {

    private final Context context;
    private final List<SettingItem> items;

    public SettingsAdapter(Context context, List<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids stay stable only while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, parent);
    }
}
