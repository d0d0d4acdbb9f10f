package de.rendavia.mticket.view.viewtypes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import app.galtador.ui.R;

/**
 * The dialog viewtype implement a field with wich you can trigger a dialog. The data will be
 * displayed in a edittext to and will not be editable.
 */
abstract public class DialogViewType extends FieldViewType
        implements DialogInterface.OnClickListener {

    /**
     * The dialog is created lazily on the first getDialog call and kept until resetDialog clears
     * it.
     */
    private Dialog dialog;

    /**
     * This flag is set on the first successful show. resetDialog clears it, so a dialog
     * created after a reset gets the button listeners attached in showDialog.
     */
    private boolean dialogBound = false;

    /**
     * Creates a new instance.
     *
     * @param formField formField reference.
     */
    public DialogViewType(FormField formField) {
        // Dialog fields are clickable by default.
        this(formField, true);
    }

    @Override
    protected BaseViewHolder createViewHolder(
            final @NonNull LayoutInflater inflater,
            final @NonNull ProductField productField) {
        // The container is inflated with getContainer as parent, for layout params only. It is not
        // attached here.
        final ViewGroup container = (ViewGroup)inflater.inflate(
                R.layout.tickeos_layoutfield_default, getFormField(), false);
        final BaseViewHolder viewHolder = new TextInputViewHolder(container);
        viewHolder.setLabelText(productField.getLabel());
        return viewHolder;
    }

    /**
     * Gets a dialog included in the layout of this field.
     *
     * @return the dialog from this viewtypes layout for  or null if no dialog could be found in
     * this layout.
     */
    public Dialog getDialog() {
        // createDialog may return null. In that case nothing is cached and the next call tries
        // again.
        if (dialog == null) {
            dialog = createDialog();
        }
        return dialog;
    }

    /**
     * Resets the dialog view.
     * This removes old references to the view and may cause another creation of the dialog.
     */
    public void resetDialog() {
        dialog = null;
        dialogBound = false;
    }

    public void showDialog() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // For an AlertDialog, the content and button views exist only once it has been shown.
            // The lookups below must therefore come after show.
            dialog.show();
            final TextView dialogError = dialog.findViewById(R.id.dialog_error);
            if (dialogError != null) {
                dialogError.setVisibility(View.GONE);
            }
            if (!dialogBound) {
                dialogBound = true;

                // Replacing the buttons' click listeners bypasses AlertDialog's automatic dismiss,
                // so onClick alone decides whether the dialog closes. button1 is the positive
                // button and button2 the negative one.
                final Button developerList = dialog.findViewById(android.R.id.button1);
                if (developerList != null) {
                    // The dialog getDialog gave is passed: a subclass may keep its own.
                    developerList.setOnClickListener(new DialogButtonListener(dialog, this,
                            DialogInterface.BUTTON_POSITIVE));
                }
                final Button neutralButton = dialog.findViewById(android.R.id.button2);
                if (neutralButton != null) {
                    neutralButton.setOnClickListener(new DialogButtonListener(dialog, this,
                            DialogInterface.BUTTON_NEGATIVE));
                }
            }
        } else {
            LogCat.e("ViewTypeDialog", "showDialog: dialog == null");
        }
    }

    /**
     * Overwrite this method to implement the content of this field.
     * This method provides the dialog to render.
     *
     * @return a dialog that internally contains the viewdata.
     */
    public abstract Dialog createDialog();

    /**
     * @return a message string containing the data state at time of this call to this method.
     */
    public abstract String getMessage();

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which == -5 submits the value, dismisses the dialog and clears the value afterwards
        if (which == DialogInterface.BUTTON_POSITIVE || which == -5) {
            updateValue(getMessage(), true);
        }
        // A positive click dismisses only when the value is valid. Negative, neutral
        // and -5 always dismiss.
        if (!isInvalid() || which == DialogInterface.BUTTON_NEGATIVE || which
                == DialogInterface.BUTTON_NEUTRAL || which == -5) {
            dialogInterface.dismiss();
            if (which == -5) {
                clearValue();
            }
        }
    }

    /**
     * Extended constructor.
     *
     * @param formField formField reference.
     * @param clickable whether the field is clickable.
     */
    public DialogViewType(final FormField formField, final boolean clickable) {
        super(formField, clickable);
    }

    @Override
    protected void onItemClicked(final BaseViewHolder holder) {
        showDialog();

    }

    /**
     * Implements an button listener for default dialogs.
     * Use this listener if only a direct event callback to the Button.OnClickListener.onClick is
     * needed because only in this case you can provide the real DialogInterface to your listener.
     */
    public static class DialogButtonListener implements View.OnClickListener {

        private final Dialog dialog;
        private final DialogInterface.OnClickListener listener;
        private final int which;

        /**
         * Creates and assigns a new instance.
         *
         * @param dialog   the dialog to be directly passed to the listener.
         * @param listener the listener to perform events onto.
         * @param which    the which identifier to be passed to the listener.
         */
        public DialogButtonListener(Dialog dialog, DialogInterface.OnClickListener listener,
                                    int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            // The listener is called with the dialog and which given at construction. The clicked
            // View is ignored.
            listener.onClick(dialog, which);
        }
    }
}
