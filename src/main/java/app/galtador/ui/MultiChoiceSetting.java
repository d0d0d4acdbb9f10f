/*
 * Holds a multi-choice setting whose value is a list of chosen keys in key order; keys and options
 * are matched by index, and observers are told only of real changes.
 */
package app.galtador.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting with any number of chosen options; its value is the list of chosen keys, in the
 * order of the options.
 */
public class MultiChoiceSetting extends Setting {

    private final List<String> keys;
    private ArrayList<String> selection;

    public MultiChoiceSetting(String label, String description, String key, List<String> keys, List<String> selection, SettingOption[] options) {
        super(label, description, key, options);
        this.keys = keys;
        // Copied, so later changes to the caller's list do not alter the selection.
        this.selection = new ArrayList<>(selection);
    }

    @Override
    public final Object getValue() {
        return selection;
    }

    public final boolean isSelected(int index) {
        return selection.contains(keys.get(index));
    }

    /**
     * Takes the chosen state of each option (same order as the options) as the new selection.
     */
    public final void setSelected(boolean[] checked) {
        ArrayList<String> newSelection = new ArrayList<>();
        // Stops at the shorter of keys and checked: keys [a, b, c] with checked [true, false,
        // true] give [a, c]; with a shorter array, the keys past its end end up unchosen.
        for (int i = 0; i < keys.size() && i < checked.length; i++) {
            if (checked[i]) {
                newSelection.add(keys.get(i));
            }
        }
        if (!newSelection.equals(selection)) {
            selection = newSelection;
            notifyObservers();
        }
    }
}
