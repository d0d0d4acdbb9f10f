/*
 * Forwards a tap in a list dialog to the ChoiceItem at the tapped index.
 */
package de.rendavia.mticket.common;

import android.content.DialogInterface;

import java.util.ArrayList;

class ChoiceItemClickListener implements DialogInterface.OnClickListener {
    final ArrayList items;

    ChoiceItemClickListener(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes outside the list, such as the negative codes Android uses for dialog buttons,
        // are ignored.
        if (which >= 0 && which < this.items.size()) {
            ((ChoiceDialogs.ChoiceItem) this.items.get(which)).onClick(dialog, which);
        }
    }
}
