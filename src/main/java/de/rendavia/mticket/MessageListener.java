/*
 * Callbacks from the message dialogs. Two carry the link to open, and two report that an inline or
 * a fullscreen dialog was cancelled.
 */
package de.rendavia.mticket;

/**
 * Receives the user's actions on a server message shown by {@link MessageDialogLauncher}.
 */
public interface MessageListener {

    void notifyMessageOpenWebLinkClicked(String link);

    void notifyMessageOpenStoreLinkClicked(String link);

    void notifyMessageInlineDialogCancelClick();

    void notifyMessageFullscreenDialogCancelClick();
}
