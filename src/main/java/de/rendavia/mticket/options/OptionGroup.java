/*
 * Holds one group read from an option file: its name, resolved to display text on request, and its
 * items, from which unreadable ones are removed when they are accessed.
 */
package de.rendavia.mticket.options;

import android.content.res.Resources;

import de.rendavia.mticket.helper.LocaleHelper;
import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.session.MobileShopAuthType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One group of an option file: a headline ("name", a string resource name or plain text) over its
 * items.
 */
public class OptionGroup {

    private String name;
    private List<BaseOptionItem> items;

    /**
     * transient keeps Gson from reading or writing this field. It stays null until resolveName
     * runs, and until then getName returns the raw name.
     */
    private transient CharSequence mResolvedName;

    public OptionGroup() {
        items = new ArrayList<>();
    }

    /**
     * @return the resolved name if available, the raw name otherwise
     */
    public CharSequence getName() {
        return mResolvedName != null ? mResolvedName : name;
    }

    /**
     * Returns the live list of items. Items of a type the reader does not know are read as null
     * and left out here.
     */
    public List<BaseOptionItem> getItems() {
        // The null items are removed from the stored list itself on each call, so later callers
        // also see the list without them. toString prints the list as it stands.
        items.removeIf(Objects::isNull);
        return items;
    }

    /**
     * A group is shown while one of its items is.
     */
    public boolean isVisible(MobileShopAuthType type) {
        // A group with no items is never visible.
        for (BaseOptionItem item : getItems()) {
            if (item.isVisible(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolve the name of the group
     * @param res The resources object to resolve it with
     */
    public void resolveName(Resources res) {
        mResolvedName = LocaleHelper.resolveString(res, name);
    }

    @Override
    public String toString() {
        return "OptionGroup{name=" + name + ", items=" + items + '}';
    }
}
