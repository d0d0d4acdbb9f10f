/*
 * Forwards clicks on the cart item's custom action view to BaseCartFragment.onOptionsItemSelected,
 * so tapping the view acts like selecting the menu item.
 */
package de.rendavia.mticket;

import android.view.MenuItem;
import android.view.View;

class CartMenuClickListener implements View.OnClickListener {
    final BaseCartFragment cartFragment;
    final MenuItem menuItem;

    CartMenuClickListener(BaseCartFragment cartFragment, MenuItem menuItem) {
        this.cartFragment = cartFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View view) {
        cartFragment.onOptionsItemSelected(menuItem);
    }
}
