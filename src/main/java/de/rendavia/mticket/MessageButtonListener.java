/*
 * Captures the launcher, context, message and action of one dialog button when the dialog is
 * built. A click is then forwarded with the dialog to the launcher's static handler.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.model.manifest.ActionEntry;
import de.rendavia.mticket.model.manifest.ManifestMessage;

/**
 * Delegates to handleButtonClick. The stored action decides the behaviour, not which button was
 * pressed, and the index i is not used.
 */
class MessageButtonListener implements DialogInterface.OnClickListener {
    final MessageDialogLauncher outer;
    final Context context;
    final ManifestMessage manifest;
    final ActionEntry action;

    MessageButtonListener(MessageDialogLauncher messageDialogLauncher, Context context, ManifestMessage manifest, ActionEntry action) {
        this.outer = messageDialogLauncher;
        this.context = context;
        this.manifest = manifest;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The launcher is passed explicitly because handleButtonClick is static and does not have
        // an instance of its own.
        MessageDialogLauncher.handleButtonClick(outer, context, manifest, action, dialogInterface);
    }
}
