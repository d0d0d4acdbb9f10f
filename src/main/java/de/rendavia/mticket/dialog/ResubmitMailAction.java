package de.rendavia.mticket.dialog;

import android.content.Context;

/**
 * Click handling comes from DialogAction.onClick, which casts to this type.
 */
public class ResubmitMailAction extends DialogAction {
    /* constructors only accessible in factory method DialogAction.create */
    ResubmitMailAction(final Context context) {
        super(context);
    }
}
