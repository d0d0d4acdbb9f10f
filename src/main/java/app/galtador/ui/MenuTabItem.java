/*
 * Main tab backed by one top-level menu item. Its title and icons come from the item, and its
 * fragment is a MenuPathFragment whose path is just that item's key. Opening the tab performs the
 * item's action with the callback given at construction.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import de.allavan.uptrade.android.galtador.activity.tabs.MainTab;
import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;
import de.allavan.uptrade.android.galtador.activity.tabs.TabSelectionListener;

import java.util.ArrayList;

public class MenuTabItem extends MainTab {

    private final MenuItem2 item;
    private final ActionHandler callback;

    public MenuTabItem(String id, int order, MenuItem2 item, ActionHandler callback) {
        super(id, order, true);
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final Intent createIntent(Bundle bundle) {
        // Not supported; usesIntent reports false, so this tab relies on createFragment.
        throw new UnsupportedOperationException();
    }

    @Override
    public final TabFragment createFragment() {
        ArrayList<String> path = Lists.singletonArrayList(new String[]{item.getKey()});
        return new MenuPathFragment(path);
    }

    @Override
    public final boolean usesIntent() {
        return false;
    }

    @Override
    public final CharSequence getTitle(Context context) {
        return item.getTitle().getText();
    }

    @Override
    public final Drawable getIcon(Context context, boolean active) {
        // active chooses between the item's two icons; if no bitmap is available, the tab has no
        // icon.
        Bitmap bitmap = ImageLoader.getInstance().getBitmap(item.getIcon(active));
        if (bitmap == null)
            return null;

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Bounds use the bitmap's intrinsic size, unlike the menu rows, which scale icons to a
        // fixed square.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    public final void open(TabSelectionListener listener) {
        item.getContent()
                .perform(callback, item);
    }
}
