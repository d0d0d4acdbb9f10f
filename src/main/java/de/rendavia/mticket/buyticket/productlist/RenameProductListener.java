/*
 * Applies a rename when the rename dialog's positive button is pressed: copies the edited text
 * into the favorite, starts the background update, puts the item back at its list position and
 * redraws the list.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.DialogInterface;
import android.widget.EditText;

import de.rendavia.mticket.model.product.FavoriteItem;

class RenameProductListener implements DialogInterface.OnClickListener {
    final EditText input;
    final int position;
    final FavoriteItem product;
    final FavoriteListFragment fragment;

    RenameProductListener(FavoriteListFragment fragment, FavoriteItem product, EditText editText, int i) {
        this.fragment = fragment;
        this.product = product;
        this.input = editText;
        this.position = i;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The name is set before startRename, so the update task writes the new name.
        this.product.setName(this.input.getText().toString());
        FavoriteListFragment.startRename(this.fragment, this.product);
        // position is the index that onDropped received for this item.
        this.fragment.products.set(this.position, this.product);
        this.fragment.adapter.notifyDataSetChanged();
    }
}
