/*
 * A node in a menu tree, with a key, a title, icons and a MenuAction whose items are the node's
 * children. Getters substitute null objects (Title.EMPTY, MenuAction.EMPTY) for missing fields.
 * findByKeys walks the tree along a path of keys and returns EMPTY when the path does not resolve.
 */
package app.galtador.ui;

import java.lang.reflect.Type;
import java.util.List;

public class MenuItem2 implements NullAware {

    /**
     * Gson generic Type for List<MenuItem2>, captured through MenuItemListType so that the element
     * type survives erasure.
     */
    public static final Type LIST_TYPE = new MenuItemListType().getType();

    private static MenuItem2 EMPTY = new EmptyMenuItem();

    private String key;

    private Title title;

    private String icon_active;

    private String icon_inactive;

    private String icon_active_and;

    private String icon_inactive_and;

    private MenuAction content;

    public final String getKey() {
        return this.key;
    }

    public final Title getTitle() {
        return (this.title != null) ? this.title : Title.EMPTY;
    }

    /**
     * Prefers the _and icon for the requested state, then the plain icon for that state, then the
     * icon of the other state; for example, active with only icon_inactive set returns
     * icon_inactive.
     */
    public final String getIcon(boolean active) {
        return (active) ?
                ((this.icon_active_and != null) ? this.icon_active_and :
                        (this.icon_active != null) ? this.icon_active : this.icon_inactive) :
                        ((this.icon_inactive_and != null) ? this.icon_inactive_and :
                                (this.icon_inactive != null) ? this.icon_inactive : this.icon_active);
    }

    public final MenuAction getContent() {
        return (this.content != null) ? this.content : MenuAction.EMPTY;
    }

    // Follows the keys down the menu tree, one level per key.
    public static MenuItem2 findByKeys(List<MenuItem2> list, List<String> list2) {
        // Starting from EMPTY makes the first key search the given top-level list; after a match,
        // the next key searches the matched item's content items.
        MenuItem2 menuItem2 = EMPTY;
        keys:
        for (String key : list2) {
            if (menuItem2.isReal())
                list = menuItem2.getContent().getItems();
            if (key != null)
                for (MenuItem2 menuItem : list) {
                    menuItem2 = menuItem;
                    if (menuItem2 != null && key.equals(menuItem2.key))
                        continue keys;
                }
            // Reached when the key is null or matches no item, and the result becomes EMPTY; with
            // an empty key list the method returns EMPTY.
            menuItem2 = EMPTY;
        }
        return menuItem2;
    }

    public boolean isReal() {
        return true;
    }
}
