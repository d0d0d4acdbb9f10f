package de.rendavia.mticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.common.Clock;
import de.rendavia.mticket.helper.DeviceHelper;
import de.rendavia.mticket.model.manifest.ActionEntry;
import de.rendavia.mticket.model.manifest.ManifestMessage;
import de.rendavia.mticket.model.manifest.MessageHistoryEntry;
import app.galtador.ui.R;

import java.util.Date;

/**
 * Binds manifest messages to views and dialogs, handles the events of their buttons
 * and saves the message history in the background.
 */
public class MessageDialogLauncher {
    /**
     * Package-private so the click listener classes can call it. While it is null, setButtonAction
     * registers no click handlers and handleButtonClick ignores every dialog button.
     */
    MessageListener listener;
    /**
     * Only one send task is tracked at a time. loadManifest cancels the previous one before it
     * starts another.
     */
    private AsyncTask<?, ?, ?> showTask;
    /**
     * Shared by saveManifest, neverShowAgain and the never-show-again dialog button, so starting a
     * new save cancels one that is still running.
     */
    private AsyncTask<?, ?, ?> saveTask;

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * Records the message as closed with the current date and device id and sends
     * the history entry in a background task.
     *
     * @param context context to work with
     * @param manifest loaded message from the manifest parser
     */
    final void loadManifest(Context context, final ManifestMessage manifest) {
        // The fields are set on the message's own history entry when it has one. The closed data
        // then joins any shown or never-show-again data already stored on it.
        Date date = new Date(Clock.now());
        String deviceId = DeviceHelper.getDeviceId(context);

        MessageHistoryEntry msg = obtainManifest(manifest);
        msg.setId(manifest.getId());
        msg.setLastCancelSessionId(deviceId);
        msg.setLastCancelDate(date);

        if (showTask != null) {
            showTask.cancel(true);
        }

        // Without a context nothing is sent, but the history entry has already been updated above.
        if (context != null) {
            // Passing the application context keeps the background task from holding on to an
            // activity.
            showTask = new SaveMessageTask(context.getApplicationContext(), msg).execute();
        }
    }

    /**
     * Records the message as shown with the current date and device id and saves it.
     *
     * @param context current app context
     * @param manifest message that should be saved
     */
    private void saveManifest(Context context, final ManifestMessage manifest) {
        Date date = new Date(Clock.now());
        String deviceId = DeviceHelper.getDeviceId(context);

        MessageHistoryEntry msg = obtainManifest(manifest);
        msg.setId(manifest.getId());
        msg.setLastShownDate(date);
        msg.setLastShownSessionId(deviceId);
        // This uses the shared save slot, so showing a message can cancel a pending
        // never-show-again save.
        startSaveTask(context, msg);
    }

    /**
     * Sets the event listener.
     *
     * @param listener instance of the class implementing the listener
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the values and registers the events for the given view.
     *
     * @param context context to work with
     * @param manifest message must not be null
     * @param layout layout to set the values to
     */
    public void bindViews(Context context, final ManifestMessage manifest, ViewGroup layout) {
        // Every id looked up here must exist in the layout. The casts and the calls below assume
        // the views are present.
        TextView titleView = layout.findViewById(R.id.title);
        TextView contentView = layout.findViewById(R.id.content);

        Button firstButton = layout.findViewById(R.id.button1);
        Button secondButton = layout.findViewById(R.id.button2);
        Button thirdButton = layout.findViewById(R.id.button3);
        Button cancelButton = layout.findViewById(R.id.cancel);

        if (manifest.getTitle() != null) {
            titleView.setText(manifest.getTitle());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (manifest.getContent() != null) {
            contentView.setText(manifest.getContent());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        // At most three actions are shown, and entries past index 2 are ignored. A null list hides
        // all three buttons, and an empty list does the same through the size checks.
        if (manifest.getActions() != null) {
            if (manifest.getActions().size() > 0) {
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(((ActionEntry) manifest.getActions().get(0)).getText());
                setButtonAction(context, firstButton, (ActionEntry) manifest.getActions().get(0), manifest);
            } else {
                firstButton.setVisibility(View.GONE);
            }

            if (manifest.getActions().size() > 1) {
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(((ActionEntry) manifest.getActions().get(1)).getText());
                setButtonAction(context, secondButton, (ActionEntry) manifest.getActions().get(1), manifest);
            } else {
                secondButton.setVisibility(View.GONE);
            }

            if (manifest.getActions().size() > 2) {
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(((ActionEntry) manifest.getActions().get(2)).getText());
                setButtonAction(context, thirdButton, (ActionEntry) manifest.getActions().get(2), manifest);
            } else {
                thirdButton.setVisibility(View.GONE);
            }
        } else {
            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
            thirdButton.setVisibility(View.GONE);
        }

        // The cancel button keeps the text from the layout. Only its click handler and its
        // visibility come from the cancel action.
        if (manifest.getCancelAction() != null) {
            setButtonAction(context, cancelButton, manifest.getCancelAction(), manifest);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // Each bind records the message as shown and starts a save, so binding again writes the
        // history again.
        saveManifest(context, manifest);
    }

    /**
     * Marks the message as not to be shown again and saves it.
     *
     * @param context context to work with
     * @param msg message must not be null
     */
    static void neverShowAgain(MessageDialogLauncher messageDialogLauncher, Context context, ManifestMessage msg) {
        MessageHistoryEntry historyEntry = messageDialogLauncher.obtainManifest(msg);
        historyEntry.setId(msg.getId());
        historyEntry.setNeverShowAgain(true);
        messageDialogLauncher.startSaveTask(context, historyEntry);
    }

    /**
     * Binds manifest into the given WebView and registers the button events.
     *
     * @param context context to work with
     * @param manifest contains all text values and messages that should be shown in the inline view.
     * @param layout the layout of the inline or fullscreen web view. This function loads
     *               the manifest into that WebView.
     */
    public void bindInlineLayout(Context context, final ManifestMessage manifest, LinearLayout layout) {
        WebView webView = layout.findViewById(R.id.webview);
        Button button1 = layout.findViewById(R.id.button1);
        Button button2 = layout.findViewById(R.id.button2);
        Button button3 = layout.findViewById(R.id.button3);
        Button cancel = layout.findViewById(R.id.cancel);

        // The content is loaded as HTML in UTF-8, not set as plain text as in bindViews.
        webView.loadDataWithBaseURL("", manifest.getContent(), "text/html", "UTF-8", "");

        // Unlike bindViews, buttons here are only ever hidden, never made visible. A null action
        // list leaves all three as the layout defines them.
        if (manifest.getActions() != null) {
            if (manifest.getActions().size() > 0) {
                button1.setText(((ActionEntry) manifest.getActions().get(0)).getText());
                setButtonAction(context, button1, (ActionEntry) manifest.getActions().get(0), manifest);
            } else {
                button1.setVisibility(View.GONE);
            }

            if (manifest.getActions().size() > 1) {
                button2.setText(((ActionEntry) manifest.getActions().get(1)).getText());
                setButtonAction(context, button2, (ActionEntry) manifest.getActions().get(1), manifest);
            } else {
                button2.setVisibility(View.GONE);
            }

            if (manifest.getActions().size() > 2) {
                button3.setText(((ActionEntry) manifest.getActions().get(2)).getText());
                setButtonAction(context, button3, (ActionEntry) manifest.getActions().get(2), manifest);
            } else {
                button3.setVisibility(View.GONE);
            }
        }

        if (manifest.getCancelAction() != null) {
            cancel.setText(manifest.getCancelAction().getText());
            setButtonAction(context, cancel, manifest.getCancelAction(), manifest);
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }

        saveManifest(context, manifest);
    }

    /**
     * Shows a generic alert dialog for the message.
     *
     * @param context context to work with
     * @param msg message must not be null
     */
    public void showDialog(final Context context, final ManifestMessage msg) {
        // A fresh builder is made on each call so that buttons and listeners from an earlier
        // message do not carry over.
        builder = new AlertDialog.Builder(context);

        // Dismissing the earlier dialog keeps at most one message dialog open per launcher.
        if (dialog != null) {
            dialog.dismiss();
        }

        if (msg.getTitle() != null) {
            builder.setTitle(msg.getTitle());
        }

        if (msg.getContent() != null) {
            builder.setMessage(msg.getContent());
        }

        // Dialogs take their buttons from getButtons(), while the view bindings use getActions().
        if (msg.getButtons() != null) {

            if (msg.getButtons().size() > 0) {
                addDialogButton(context, builder, (ActionEntry) msg.getButtons().get(0), msg, 0);
            }

            if (msg.getButtons().size() > 1) {
                addDialogButton(context, builder, (ActionEntry) msg.getButtons().get(1), msg, 1);
            }

            if (msg.getButtons().size() > 2) {
                addDialogButton(context, builder, (ActionEntry) msg.getButtons().get(2), msg, 2);
            }
        }

        // With no buttons the dialog still gets one positive button with the localized cancel
        // text, so a button can always close it.
        if (msg.getButtons() == null || msg.getButtons().size() == 0) {
            ActionEntry action = new ActionEntry();
            action.setAction("cancel");
            action.setText(context.getResources().getString(R.string.dialog_cancel));
            addDialogButton(context, builder, action, msg, 0);
        }

        // A back press or a touch outside runs MessageCancelListener, which records the message as
        // closed.
        builder.setCancelable(true);
        builder.setOnCancelListener(new MessageCancelListener(this, context, msg));

        // The message is recorded as shown before the dialog appears.
        saveManifest(context, msg);

        dialog = builder.show();
    }

    /**
     * Registers the click event of the given button according to its action.
     *
     * @param context context to work with
     * @param button the button to register the click event on
     * @param action a possible button with the text and action stored in the message
     * @param msg message must not be null
     */
    private void setButtonAction(final Context context, final Button button, final ActionEntry action, final ManifestMessage msg) {
        // All click handlers call the listener, so none are registered without it. A button whose
        // action matches no case also gets no handler.
        if (listener == null) {
            return;
        }

        // getAction() must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (action.getAction()) {
            case "cancel":
                button.setOnClickListener(new CloseClickListener(this, context, msg));
                break;
            case "never-show-again":
                button.setOnClickListener(new NeverShowAgainClickListener(this, context, msg));
                break;
            case "web":
                button.setOnClickListener(new WebLinkClickListener(this, action, msg, context));
                break;
            case "store":
                button.setOnClickListener(new StoreLinkClickListener(this, action, msg, context));
                break;
        }
    }

    /**
     * Adds the button to the dialog and listens to the possible button click events.
     *
     * @param context context to work with
     * @param builder dialog builder
     * @param action a possible button with the text and action stored in the message
     * @param msg message must not be null
     * @param button index of the dialog button: 0 positive, 1 negative, 2 neutral
     */
    private void addDialogButton(final Context context, AlertDialog.Builder builder, final ActionEntry action, final ManifestMessage msg, final int button) {
        String text = action.getText();

        // Index 0 sets the positive button, 1 the negative and 2 the neutral one; any other index
        // adds nothing. Calling twice with the same index replaces that button.
        if (button == 0) {
            builder.setPositiveButton(text, new PositiveButtonListener(this, context, msg, action));
        } else if (button == 1) {
            builder.setNegativeButton(text, new MessageButtonListener(this, context, msg, action));
        }

        if (button == 2) {
            builder.setNeutralButton(text, new NeutralButtonListener(this, context, msg, action));
        }
    }

    /**
     * Applies actions to button clicks.
     *
     * @param context context to work with
     * @param msg message must not be null
     * @param action a possible button with the text and action stored in the message
     * @param dialog used to dismiss the dialog
     */
    static void handleButtonClick(MessageDialogLauncher messageDialogLauncher, Context context, ManifestMessage msg, ActionEntry action, DialogInterface dialog) {
        // Without a listener no action runs, not even cancel or never-show-again.
        if (messageDialogLauncher.listener == null) {
            return;
        }

        switch (action.getAction()) {
            case "cancel":
                // Cancel records the message as closed through the send task, while
                // never-show-again below writes through the save task.
                messageDialogLauncher.loadManifest(context, msg);
                dialog.dismiss();
                break;
            case "never-show-again":
                // These are the same steps as neverShowAgain, followed by dismissing the dialog.
                MessageHistoryEntry historyEntry = messageDialogLauncher.obtainManifest(msg);
                historyEntry.setId(msg.getId());
                historyEntry.setNeverShowAgain(true);
                messageDialogLauncher.startSaveTask(context, historyEntry);
                dialog.dismiss();
                break;
            case "web":
                // Link actions only notify the listener; this method does not dismiss the dialog
                // for them.
                messageDialogLauncher.listener.notifyMessageOpenWebLinkClicked(action.getLink());
                break;
            case "store":
                messageDialogLauncher.listener.notifyMessageOpenStoreLinkClicked(action.getLink());
                break;
        }
    }

    /**
     * Saves a history entry asynchronously, cancelling a save that is still running.
     *
     * @param context context to work with
     * @param msg message must not be null
     */
    private void startSaveTask(Context context, MessageHistoryEntry msg) {
        // cancel(true) may interrupt a save that is running, and a save that has already finished
        // is unaffected. Without a context no save starts.
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        if (context != null) {
            saveTask = new SaveMessageTask(context.getApplicationContext(), msg).execute();
        }
    }

    /**
     * Returns the message's history entry. A message without one gets a fresh instance attached,
     * so a later close joins the shown data instead of replacing it.
     *
     * @param msg message must not be null
     * @return history entry, never null
     */
    private MessageHistoryEntry obtainManifest(ManifestMessage msg) {
        // Callers change the message's own shared entry rather than a fresh one each time.
        if (msg.getHistoryEntry() == null) {
            msg.setHistory(new MessageHistoryEntry());
        }
        return msg.getHistoryEntry();
    }
}
