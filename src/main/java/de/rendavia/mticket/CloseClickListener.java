/*
 * Handles a tap on a view button whose action is "cancel": it records the message as closed
 * through the launcher, then tells the launcher's listener which kind of message was dismissed.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.model.manifest.ManifestMessage;

class CloseClickListener implements View.OnClickListener {
    final MessageDialogLauncher outer;
    final Context context;
    final ManifestMessage manifest;

    CloseClickListener(MessageDialogLauncher messageDialogLauncher, Context context, ManifestMessage manifest) {
        this.outer = messageDialogLauncher;
        this.context = context;
        this.manifest = manifest;
    }

    @Override
    public void onClick(View view) {
        outer.loadManifest(context, manifest);

        // A message of any other type is only saved as closed, and no listener call follows.
        if (manifest.getType().equals("inline_dashboard") || manifest.getType().equals("inline_cart")) {
            outer.listener.notifyMessageInlineDialogCancelClick();
        }

        if (manifest.getType().equals("fullscreen_launch")) {
            outer.listener.notifyMessageFullscreenDialogCancelClick();
        }
    }
}
