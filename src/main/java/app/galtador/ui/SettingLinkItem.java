/*
 * Row with no setting that takes its title and description from string resources looked up by
 * name. When tapped, it opens a new SettingsFragment limited to one section through the navigator.
 */
package app.galtador.ui;

import android.content.Context;
import android.view.View;

/**
 * A row that opens one section of the settings ("search", "notifications") on the same tab.
 */
public class SettingLinkItem extends SettingItem {

    private final String labelKey;
    private final String section;
    private final FragmentNavigator navigator;

    /**
     * @param labelKey the name of the title string; its "_desc" string is the description
     */
    public SettingLinkItem(Context context, String labelKey, String section, FragmentNavigator navigator) {
        super(context);
        this.labelKey = labelKey;
        this.section = section;
        this.navigator = navigator;
    }

    @Override
    protected final CharSequence getTitle() {
        return ResourceNames.getStringByName(getContext(), labelKey);
    }

    @Override
    protected final CharSequence getDescription() {
        return ResourceNames.getStringByName(getContext(), labelKey, "desc");
    }

    @Override
    public final void onClick(View v) {
        SettingsFragment fragment = new SettingsFragment();
        // The section goes in the GROUPS_ARG argument, so the new fragment lists only that group;
        // each tap builds a fresh fragment.
        fragment.ensureArguments().putString(SettingsFragment.GROUPS_ARG, section);
        navigator.showFragment(fragment);
    }
}
