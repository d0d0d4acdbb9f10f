/*
 * Builds an AlertDialog titled with the field's title and lets subclasses add content in
 * buildDialog; the dialog's show and dismiss events are routed to the field's onShow and onHide.
 * getMessage hands over the current value, and restore drops the built dialog through resetDialog.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.fieldtype.SelectableFieldType;

/**
 * A dialog field whose dialog is an AlertDialog titled with the field's label; subclasses fill
 * the builder in buildDialog. Showing and hiding the dialog reach onShow and onHide.
 */
public abstract class DialogViewType2 extends DialogViewType implements SelectableFieldType {

    public DialogViewType2(FormField formField) {
        super(formField);
    }

    @Override
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitle());
        // These listeners are set after create(), so they replace any show or dismiss listener set
        // on the builder.
        AlertDialog dialog = buildDialog(builder).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Qualified with the outer class: inside the listener the name onShow refers to
                // the listener's own method, so the field's no-argument onShow would not be found.
                DialogViewType2.this.onShow();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onHide();
            }
        });
        return dialog;
    }

    /**
     * Adds the content and the buttons of the dialog.
     */
    public AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
        return builder;
    }

    /**
     * The value the positive button submits: the current one.
     */
    @Override
    public String getMessage() {
        return getValue();
    }

    /**
     * Drops the dialog, so the next show builds it again from the value.
     */
    public void restore() {
        resetDialog();
    }
}
