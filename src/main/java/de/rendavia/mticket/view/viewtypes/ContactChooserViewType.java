package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.rendavia.mticket.view.FormField;

import app.galtador.ui.R;

/**
 * Fields extending this one provide functionality to perform actions after choosing a contact from
 * the contact book.
 */
public abstract class ContactChooserViewType extends CheckboxViewType implements DialogInterface.OnClickListener {

    /**
     * The dialog rendered on click-events ({@link android.view.View.OnClickListener}).
     */
    private AlertDialog contactDialog;

    /**
     * Creates a new instance.
     *
     * @param formField reference to a FormField containing the main ProductField information.
     */
    public ContactChooserViewType(FormField formField) {
        // Both dialog buttons report to this instance's onClick. Implementations tell the buttons
        // apart by which.
        super(formField);
    }

    /**
     * Provides functionality to create and show the contact chooser dialog.
     *
     * @return a dialog enabling its user selecting another choice view
     */
    public AlertDialog createContactDialog() {

        // The dialog is built once and cached, so later calls return the same instance.
        if (contactDialog == null) {
            // Dialog with two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getProductField().getLabel());
            // The title ends up null, so only the message is shown.
            builder.setTitle(null);
            builder.setMessage(getContext().getResources()
                    .getString(R.string.contact_chooser_title));
            builder.setPositiveButton(R.string.contact_chosser_insert_manually, this);
            // The positive button is the manual entry choice and the negative button the address
            // book choice.
            builder.setNegativeButton(R.string.contact_chooser_address_book, this);
            contactDialog = builder.create();
            // A touch outside does not close the dialog. The back button still can, since
            // cancelable is left unchanged.
            contactDialog.setCanceledOnTouchOutside(false);
        }

        return contactDialog;
    }
}
