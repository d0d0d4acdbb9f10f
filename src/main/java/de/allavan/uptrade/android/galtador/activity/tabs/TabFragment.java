/*
 * Base fragment for one tab that keeps its screens as child fragments: a root fragment without a
 * back stack entry, then further fragments pushed on the child back stack. The root tag is saved
 * and restored so a recreated tab does not add a second root. While resumed the fragment registers
 * as the container's back handler, and in turn lets its own nested handler act before popping its
 * stack. Subclasses supply the first screen through createRootFragment.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.AppFragment;
import app.galtador.ui.FragmentNavigator;
import app.galtador.ui.TabContainer;
import app.galtador.ui.TitleHelper;

public abstract class TabFragment extends AppFragment implements FragmentManager.OnBackStackChangedListener, TabContainer, TabContainer.BackHandler
{
    @SuppressWarnings("unused")
    private static final String TAG = TabFragment.class.getSimpleName();

    /**
     * Default tag of the root fragment, looked up by findRootFragment and handed out by
     * getRootTag.
     */
    private static final String START_FRAGMENT_TAG = TabFragment.class.getName() + ".start";
    private static final String ROOT_TAG_KEY = TabFragment.class.getName() + ".ROOT_FRAGMENT_TAG";

    private TabContainer.BackHandler backListener;
    private String rootFragmentTag;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The restored tag lets onViewCreated see that a root already exists.
            this.rootFragmentTag = savedInstanceState.getString(ROOT_TAG_KEY);
        }
		setHasOptionsMenu(true);
		getChildFragmentManager().addOnBackStackChangedListener(this);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.fragment_tab, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
        // A root is added only once: this is skipped when a tag is known or a fragment with the
        // start tag survived in the child manager.
        if (this.rootFragmentTag != null || this.findRootFragment() != null)
        {
            // ok
            return;
        }

		Fragment rootFragment = createRootFragment();
		if (rootFragment == null)
		{
		    // no root fragment
		    return;
		}

		// The root is committed with the start tag, with no transition and no back stack entry.
		commitFragment(rootFragment, START_FRAGMENT_TAG, true);
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering on resume and clearing on pause means only the visible tab fragment receives
        // back presses.
        this.getTabContainer().setBackHandler(this);
    }

    @Override
    public void onPause()
    {
        this.getTabContainer().clearBackHandler(this);
        super.onPause();
    }

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

    @Override
    public final void onTitleChanged(FragmentNavigator source, CharSequence title)
    {
        if (title == null) {
            // A null title falls back to a default derived from this fragment.
            title = TitleHelper.defaultTitle(this);
        }
        this.setTitle(title);
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ROOT_TAG_KEY, this.rootFragmentTag);
    }

	public void restoreState(Bundle args)
	{
		// nothing to do here
	}
	
	protected final Fragment findRootFragment()
    {
    	return getChildFragmentManager().findFragmentByTag(START_FRAGMENT_TAG);
    }

	@Override
	public final int addFragment(Fragment fragment, String tag)
	{
	    // The first fragment added becomes the root, tagged with the start tag when no tag is
	    // given; later ones are pushed as normal screens.
	    final boolean isRoot = this.rootFragmentTag == null;
	    boolean root = isRoot;
	    if (root)
	    {
	    	// root fragment
            if (tag == null)
            {
                tag = START_FRAGMENT_TAG;
            }
	    }
	    return commitFragment(fragment, tag, root);
	}

	/**
	 * Records the root tag, then replaces the container content; non-root fragments get an open
	 * transition and a back stack entry when allowed, and FragmentNavigator fragments add
	 * themselves to the transaction. Returns the commit id, negative when no back stack entry was
	 * added.
	 */
	private int commitFragment(Fragment fragment, String tag, boolean isRoot)
	{
		if (isRoot)
		{
            this.rootFragmentTag = tag;
		}

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        if (!isRoot) {
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        if (fragment instanceof FragmentNavigator) {
            ((FragmentNavigator) fragment).addToTransaction(t, tag);
        } else {
            t.replace(R.id.fragment_container, fragment, tag);
        }
        if (!isRoot && t.isAddToBackStackAllowed()) {
            t.addToBackStack(null);
        }
        return t.commit();
	}

    public void openUri(Uri uri, String action){
        // do nothing
    }
	
	@Override
	public void onBackStackChanged()
	{
	}

    @Override
    public final void setBackHandler(TabContainer.BackHandler listener)
    {
        this.backListener = listener;
    }

    @Override
    public final void clearBackHandler(TabContainer.BackHandler listener)
    {
        if (this.backListener == listener)
        {
            this.backListener = null;
        }
    }

    @Override
    public final boolean handleBack(int source)
    {
        // A nested handler gets the press first; only when there is none or it declines does this
        // pop the child back stack.
        if (backListener == null || !this.backListener.handleBack(source))
        {
            boolean handled = false;
            if (getChildFragmentManager().getBackStackEntryCount() > 0)
            {
                // Source 2 pops every entry back to the root, other sources pop one: with three
                // pushed screens, source 2 returns to the root, source 1 to the second screen.
                if (source == 2)
                {
                    getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                else
                {
                    getChildFragmentManager().popBackStack();
                }
                handled = true;
            }
            // With an empty back stack this reports false, so the activity handles back itself.
            if (!handled)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the tag
     */
    @Override
    public final String getRootTag()
    {
        // Valid only before a root exists; callers get the start tag to use for the root.
        if (this.rootFragmentTag != null)
        {
            throw new IllegalStateException("root fragment already added");
        }
        return START_FRAGMENT_TAG;
    }

    public final boolean hasRootFragment()
    {
        return this.rootFragmentTag != null;
    }

    /**
     * Returns the tab's first screen, or null to leave the tab without a root.
     */
    protected abstract Fragment createRootFragment();
}
