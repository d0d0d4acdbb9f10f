/*
 * Draggable list adapter that shows each FavoriteItem as a row with a name and an optional
 * description. getView inflates fragment_favoritelist_row once for each new row and keeps its
 * child views in a ViewHolder tag. On every bind it sets the name, then either sets the
 * description text or hides the description view.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.galtador.ui.R;
import de.rendavia.mticket.model.ProductDescription;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.view.draggablelistview.DraggableListAdapter;

import java.util.ArrayList;

public class FavoriteListAdapter extends DraggableListAdapter<FavoriteItem> {

    /**
     * Holds a row's two child views; description stays null when the row layout has no such view.
     */
    private class ViewHolder {
        TextView description;
        TextView name;

    }

    public FavoriteListAdapter(Context context, ArrayList<FavoriteItem> products) {
        // The resource id given to the superclass is 0, because getView inflates its own row
        // layout.
        super(context, 0, products);
    }

    /**
     * Rows reuse convertView, and the ViewHolder travels in its tag so the child lookups run only
     * once per inflated row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FavoriteItem product = (FavoriteItem) getItem(position);
        if (convertView == null) {
            // parent is passed only for layout parameters; the list attaches the row itself, and
            // an AdapterView refuses views added to it directly.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_favoritelist_row, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tickeos_fav_name);
            holder.description = convertView.findViewById(R.id.tickeos_fav_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item, or a reused view without a ViewHolder tag, leaves the row as it was.
        if (!(product == null || holder == null)) {
            holder.name.setText(product.getName());
            // The description view is optional in the row layout.
            if (holder.description != null) {
                // fromItem may give null, so both a missing description and one without text are
                // handled below.
                ProductDescription description = ProductDescription.fromItem(product);
                if (description == null || description.getText() == null) {
                    // View.GONE, so the row collapses without blank space. A reused row may arrive
                    // hidden, so the other branch must set View.VISIBLE again.
                    holder.description.setVisibility(View.GONE);
                } else {
                    holder.description.setText(description.getText());
                    holder.description.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }
}
