/*
 * Abstract AlertDialog base declared as its own click listener, leaving onClick to subclasses,
 * with NONE defined as zero.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public abstract class BaseAlertDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public static final int NONE = 0;

    protected BaseAlertDialog(Context context) {
        super(context);
    }
}
