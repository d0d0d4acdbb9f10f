/*
 * Handles a tap on a view button with a "web" action. It passes the link to the listener and, for
 * a fullscreen launch message only, also closes the message.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.model.manifest.ActionEntry;
import de.rendavia.mticket.model.manifest.ManifestMessage;

class WebLinkClickListener implements View.OnClickListener {
    final MessageDialogLauncher outer;
    final ActionEntry action;
    final ManifestMessage manifest;
    final Context context;

    WebLinkClickListener(MessageDialogLauncher messageDialogLauncher, ActionEntry action, ManifestMessage manifest, Context context) {
        this.outer = messageDialogLauncher;
        this.action = action;
        this.manifest = manifest;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        outer.listener.notifyMessageOpenWebLinkClicked(action.getLink());

        // The listener hears of the cancel before the close is saved. Inline messages stay open
        // and get no close record.
        if(this.manifest.getType().equals("fullscreen_launch")) {
            outer.listener.notifyMessageFullscreenDialogCancelClick();
            outer.loadManifest(context, manifest);
        }
    }
}
