/*
 * Extends a single-choice field whose choices carry counts. createChoices records each nonzero
 * count by choice key. Selecting a choice through setChoice or setValue pushes the selected
 * choice's count to every registered ManifestEntry listener. In the other direction,
 * setSelectedCount narrows getChoices to the choices with exactly that count and resets the
 * dialog, so linked fields constrain each other's choices.
 */
package de.rendavia.mticket.view.viewtypes;

import de.rendavia.mticket.model.manifest.ManifestEntry;
import de.rendavia.mticket.model.manifest.ManifestItem;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.fieldtype.SelectableFieldType;
import de.rendavia.mticket.view.viewtypes.content.ChoiceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CountedViewType extends SingleChoiceViewType implements ManifestEntry, ManifestItem {
    /**
     * Only nonzero counts are stored, so a key missing from the map reads as count 0.
     */
    private final HashMap<String, Integer> countsByKey = new HashMap<>();
    /**
     * A set drops duplicate listeners, and copy-on-write iteration is unaffected if listeners are
     * added during notification.
     */
    private CopyOnWriteArraySet<ManifestEntry> listeners = new CopyOnWriteArraySet<>();
    /**
     * 0 means no filter is applied to the choices.
     */
    private int selectedCount = 0;

    public CountedViewType(FormField field) {
        super(field);
    }

    private void notifyListeners() {
        // Listeners are notified only when the form field's type is a SelectableFieldType.
        if (getFormField().getFieldType() instanceof SelectableFieldType) {
            int res = 0;
            // For example, selecting key "A" with count 2 sends 2 to each listener. A key absent
            // from countsByKey sends 0.
            Integer val = this.countsByKey.get(getSelectedChoice().getKey());
            if (val != null) {
                res = val.intValue();
            }
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((ManifestEntry) it.next()).setSelectedCount(res);
            }
        }
    }

    @Override
    public void setChoice(ChoiceItem item) {
        super.setChoice(item);
        if (item != null) {
            notifyListeners();
        }
    }

    @Override
    public List<ChoiceItem> getChoices() {
        List<ChoiceItem> out = super.getChoices();
        // A count of 0 or less returns the unfiltered list unchanged.
        if (this.selectedCount <= 0) {
            return out;
        }
        // With selectedCount 3, only the choices whose count is exactly 3 are kept.
        ArrayList<ChoiceItem> filteredList = new ArrayList<>(out.size());
        Iterator it = out.iterator();
        while (it.hasNext()) {
            ChoiceItem item = (ChoiceItem) it.next();
            if (item.getCount() == this.selectedCount) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (getSelectedChoice() != null) {
            notifyListeners();
        }
    }

    @Override
    protected List<ChoiceItem> createChoices() {
        // The map is filled as a side effect while building the choices, so counts are known only
        // after createChoices has run.
        ArrayList<ChoiceItem> items = (ArrayList) super.createChoices();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ChoiceItem item = (ChoiceItem) it.next();
            if (item.getCount() != 0) {
                this.countsByKey.put(item.getKey(), Integer.valueOf(item.getCount()));
            }
        }
        return items;
    }

    @Override
    public void setSelectedCount(int count) {
        // The dialog is reset only on a real change, so repeating the same count leaves the open
        // choice list alone.
        if (count != this.selectedCount) {
            this.selectedCount = count;
            resetDialog();
        }
    }

    @Override
    public boolean addListener(ManifestEntry listener) {
        // Null and this instance itself are rejected with false. For a duplicate listener, Set.add
        // also returns false.
        if (listener == null || listener.equals(this)) {
            return false;
        }
        return this.listeners.add(listener);
    }
}
