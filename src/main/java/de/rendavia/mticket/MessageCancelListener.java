/*
 * Captures the launcher, context and message when the dialog is built. When the dialog is
 * cancelled, it forwards them to the launcher's loadManifest, and the dialog itself is not passed
 * on.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.model.manifest.ManifestMessage;

/**
 * Runs when the dialog is cancelled by back press or outside touch. It records the message as
 * closed, the same as the cancel button.
 */
class MessageCancelListener implements DialogInterface.OnCancelListener {
    final MessageDialogLauncher outer;
    final Context context;
    final ManifestMessage manifest;

    MessageCancelListener(MessageDialogLauncher messageDialogLauncher, Context context, ManifestMessage manifest) {
        this.outer = messageDialogLauncher;
        this.context = context;
        this.manifest = manifest;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        outer.loadManifest(context, manifest);
    }
}
