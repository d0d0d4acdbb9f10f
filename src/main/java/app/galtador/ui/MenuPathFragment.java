/*
 * Tab root that, on its first view creation, loads the menu, finds the entry at its path and
 * performs that entry's action. Whatever the action shows becomes the tab's content, in place of a
 * fixed root fragment.
 */
package app.galtador.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.activity.tabs.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuPathFragment extends TabFragment {
    private static final String TAG = MenuPathFragment.class.getSimpleName();

    private static final String PATH_KEY = MenuPathFragment.class.getName() + ".PATH";

    public MenuPathFragment() {
    }

    public MenuPathFragment(ArrayList<String> path) {
        ensureArguments().putStringArrayList(PATH_KEY, path);
    }

    @Override
    protected final Fragment createRootFragment() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skipped when a root fragment already exists, so the action is not performed twice.
        if (!hasRootFragment()) {
            // Menü laden
            List<MenuItem2> menu = null;
            try {
                menu = (List<MenuItem2>) ImageLoader.getInstance().load("menu", MenuItem2.LIST_TYPE);
            } catch (MenuLoadException ex) {
                AppLogger.log(TAG, ex);
                // On a load failure the tab stays empty.
                return;
            }

            // Menüeintrag finden
            ArrayList<String> path = getArguments().getStringArrayList(PATH_KEY);
            MenuItem2 item = MenuItem2.findByKeys(menu, path);

            // Link verfolgen
            NavigationLinkHandler callback = new NavigationLinkHandler(this, path.subList(0, path.size() - 1));
            item.getContent().perform(callback, item);
        }
    }
}
