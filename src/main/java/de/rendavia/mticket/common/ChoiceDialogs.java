/*
 * Builds an AlertDialog from a list of labelled choices, where each choice also acts as its own
 * click handler.
 */
package de.rendavia.mticket.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class ChoiceDialogs {

    /**
     * Subclasses supply onClick; the label is what the dialog shows for the item.
     */
    public static abstract class ChoiceItem implements DialogInterface.OnClickListener {
        CharSequence label;

        public ChoiceItem(CharSequence label) {
            this.label = label;
        }

        @Override
        public abstract void onClick(DialogInterface dialogInterface, int i);
    }

    public static AlertDialog.Builder buildChoiceDialog(Context context, ArrayList<ChoiceItem> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int nItems = items.size();
        int i;
        CharSequence[] choiceItems;
        // Two or more choices become a list, and taps are routed by index through
        // ChoiceItemClickListener. Exactly one choice becomes a single positive button handled by
        // that item. An empty list leaves the builder with no items or buttons.
        if (nItems > 1) {
            choiceItems = new CharSequence[nItems];
            for (i = 0; i < nItems; i++) {
                choiceItems[i] = ((ChoiceItem) items.get(i)).label;
            }
            builder.setItems(choiceItems, new ChoiceItemClickListener(items));
        } else if (nItems == 1) {
            builder.setMessage(null).setPositiveButton(((ChoiceItem) items.get(0)).label, (DialogInterface.OnClickListener) items.get(0));
        }
        return builder;
    }
}
