/*
 * Handles a view button with the "never-show-again" action. It saves that flag on the message's
 * history entry, then reports the dismissal to the listener the same way a cancel tap does.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.model.manifest.ManifestMessage;

class NeverShowAgainClickListener implements View.OnClickListener {
    final MessageDialogLauncher outer;
    final Context context;
    final ManifestMessage manifest;

    NeverShowAgainClickListener(MessageDialogLauncher messageDialogLauncher, Context context, ManifestMessage manifest) {
        this.outer = messageDialogLauncher;
        this.context = context;
        this.manifest = manifest;
    }

    @Override
    public void onClick(View view) {
        // Unlike a cancel tap, no close date or device id is recorded. Any save still running is
        // cancelled first.
        MessageDialogLauncher.neverShowAgain(outer, context, manifest);

        if (manifest.getType().equals("inline_dashboard") || manifest.getType().equals("inline_cart")) {
            outer.listener.notifyMessageInlineDialogCancelClick();
        }

        if (manifest.getType().equals("fullscreen_launch")) {
            outer.listener.notifyMessageFullscreenDialogCancelClick();
        }
    }
}
