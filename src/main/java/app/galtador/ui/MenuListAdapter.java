/*
 * Adapts a list of menu items to rows that show each item's title with its active icon on the
 * left. Rows are recycled through a ViewHolder kept in the view tag, and item ids are simply the
 * positions.
 */
package app.galtador.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

public final class MenuListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItem2> items;

    public MenuListAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final MenuItem2 getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A convertView without a ViewHolder tag is treated like no view and replaced by a freshly
        // inflated row.
        Object tag = view == null ? null : view.getTag();
        if (tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.row_more_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        MenuItem2 item = getItemAt(position);
        holder.textView.setText(item.getTitle().getText());

        Bitmap icon = null;
        BitmapDrawable drawable = null;

        // The bitmap comes from ImageLoader.getBitmap; with no URL, or a null bitmap, the row gets
        // no icon.
        String iconURL = item.getIcon(true);
        if (iconURL != null) {
            icon = ImageLoader.getInstance().getBitmap(iconURL);
            if (icon != null) {
                drawable = new BitmapDrawable(context.getResources(), icon);
                // setCompoundDrawables draws only with bounds already set, here a square of
                // drawer_icon_size pixels whatever the bitmap's size.
                int size = context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
                DrawableUtils.setBounds(drawable, 0, 0, size, size);
            }
        }

        // Passing null here also clears an icon left over from a recycled row.
        holder.textView.setCompoundDrawables(drawable, null, null, null);

        return view;
    }

    public final class ViewHolder {
        private MenuListAdapter owner = MenuListAdapter.this;
        TextView textView;

        public ViewHolder(View view) {
            textView = view.findViewById(R.id.tv_content);
        }
    }
}
