/*
 * Renders route options as list rows: each row gets an icon built by one shared IconSink, the
 * option's name, and its region when it has one.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

/**
 * Rows of points to choose from: the point's icon, name and region.
 */
public final class OptionAdapter extends ArrayAdapter<RouteOption> {

    /**
     * One sink serves every row, so getView sets its option and style again before each build.
     */
    private final IconSink iconSink;

    public OptionAdapter(Context context, List<RouteOption> options) {
        super(context, R.layout.row_option, options);
        this.iconSink = new IconSink(context);
    }

    /**
     * Built icons are kept in this cache.
     */
    public void setCache(ResultCache<Object> cache) {
        iconSink.setCache(cache);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field is set below, so nothing from the earlier option
        // remains.
        View row = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_option, parent, false);
        RouteOption option = getItem(position);
        ImageView icon = row.findViewById(R.id.img_icon);
        iconSink.setOption(option);
        MapIconStyles.applyStyle(iconSink, 0);
        iconSink.into(icon);
        icon.setImageDrawable((android.graphics.drawable.Drawable) iconSink.build());
        ((TextView) row.findViewById(R.id.tv_name)).setText(option.getName());
        TextView region = row.findViewById(R.id.tv_region);
        // The region is hidden rather than removed and its text is set even when hidden, so a
        // recycled row never keeps another option's region.
        region.setVisibility(option.hasRegion() ? View.VISIBLE : View.GONE);
        region.setText(option.getRegion());
        return row;
    }
}
