/*
 * The common base of the app's screens. It keeps a title and pushes it to the nearest TabContainer
 * whenever the fragment resumes, or when the title is set while the fragment is resumed. As a
 * FragmentNavigator it forwards new fragments to that container, and it adds itself to a
 * transaction by replacing the content of the fragment container view. Small helpers cover
 * arguments, the back stack, the finished state and the toolbar's shadow.
 */
package app.galtador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * Base of the app's fragments. It reports its title to its container (the tab, or the activity
 * for a tab) whenever it is resumed or the title changes, and opens further fragments on the tab
 * it belongs to.
 */
public abstract class AppFragment extends Fragment implements FragmentNavigator {

    /**
     * The toolbar elevation in dp, converted to pixels with the display density; e.g. at density
     * 2.0 it gives 8 px.
     */
    private static final float TOOLBAR_ELEVATION_DP = 4f;

    private CharSequence title;

    /**
     * The arguments, created empty when the fragment has none yet.
     */
    public final Bundle ensureArguments() {
        Bundle args = getArguments();
        // The bundle is created and set once, so later writes through the returned object are kept
        // in the fragment's arguments.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    /**
     * The title shown while this fragment is on top; null means the container's default.
     */
    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        notifyTitle();
    }

    /**
     * Same as setTitle: the screen title of this fragment.
     */
    public final void setScreenTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyTitle();
    }

    private void notifyTitle() {
        // A title set before the fragment resumes is only stored; onResume sends it then, so
        // containers hear only from resumed fragments.
        if (!isResumed()) {
            return;
        }
        TabContainer container = getTabContainer();
        if (container != null) {
            container.onTitleChanged(this, getTitle());
        }
    }

    /**
     * @return true if the fragment is being removed or its activity is gone or finishing
     */
    public final boolean isFinished() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving();
    }

    /**
     * The nearest parent fragment that is a container, else the activity if it is one.
     */
    public final TabContainer getTabContainer() {
        // All parent fragments are checked first, so the innermost container wins over the
        // activity.
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof TabContainer) {
                return (TabContainer) parent;
            }
        }
        Activity activity = getActivity();
        return (activity instanceof TabContainer) ? (TabContainer) activity : null;
    }

    /**
     * Closes this fragment: the tab goes back to the fragment below it.
     */
    public final void close() {
        // Pops the top entry of this fragment's manager back stack; a fragment that is not
        // attached has no manager, and then nothing happens.
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }

    /**
     * Lifts the activity's toolbar off the content (a shadow), or lays it flat, e.g. above tabs.
     */
    public final void setToolbarElevation(boolean elevated) {
        Activity activity = getActivity();
        View toolbar = (activity != null) ? activity.findViewById(R.id.toolbar_main) : null;
        if (toolbar != null) {
            float elevation = elevated ? TOOLBAR_ELEVATION_DP * getResources().getDisplayMetrics().density : 0f;
            ViewCompat.setElevation(toolbar, elevation);
        }
    }

    @Override
    public final Fragment getFragment() {
        return this;
    }

    /**
     * A container (a tab) opens the fragment on its own stack, any other fragment on the stack of
     * its container.
     */
    @Override
    public final void showFragment(Fragment fragment) {
        // A fragment that is itself a container pushes onto its own stack instead of its parent's;
        // when no container is found, the fragment is not shown.
        TabContainer container = (this instanceof TabContainer) ? (TabContainer) this : getTabContainer();
        if (container != null) {
            container.addFragment(fragment, null);
        }
    }

    @Override
    public void addToTransaction(FragmentTransaction transaction, String tag) {
        // Replacing, rather than adding, removes the previous fragment's view from that container.
        transaction.replace(R.id.fragment_container, this, tag);
    }

}
