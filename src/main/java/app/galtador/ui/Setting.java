/*
 * Base for settings that keep their label, preference key and option list fixed while subclasses
 * supply the value through getValue and call notifyObservers after changing it; indexOf maps a
 * stored option key back to its position in options.
 */
package app.galtador.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A user setting shown in the settings list: label, description, preference key, options and the
 * current value. Observers are told of every change of the value.
 */
public abstract class Setting {

    private final String label;
    private final String description;
    private final String key;
    private final SettingOption[] options;
    /**
     * Kept in registration order and free of duplicates, because registerObserver checks contains
     * first.
     */
    private final List<SettingObserver> observers = new ArrayList<>();

    protected Setting(String label, String description, String key, SettingOption[] options) {
        this.label = label;
        this.description = description;
        this.key = key;
        this.options = options;
    }

    public final String getLabel() {
        return label;
    }

    public final String getDescription() {
        return description;
    }

    public final String getKey() {
        return key;
    }

    public final SettingOption[] getOptions() {
        return options;
    }

    public abstract Object getValue();

    /**
     * Adds the observer once; adding it again changes nothing.
     */
    public final void registerObserver(SettingObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    protected final void notifyObservers() {
        // Iterates a copy, so an observer that registers another during the callback does not
        // break the loop; the new one is only told of later changes.
        for (SettingObserver observer : new ArrayList<>(observers)) {
            observer.onSettingChanged(this);
        }
    }

    /**
     * @return the index of the option with the key, or -1
     */
    protected final int indexOf(String optionKey) {
        for (int i = 0; i < options.length; i++) {
            // If keys repeat, the first option with an equal key wins.
            if (options[i].getKey().equals(optionKey)) {
                return i;
            }
        }
        return -1;
    }
}
