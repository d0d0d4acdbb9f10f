package de.rendavia.mticket.view.viewtypes;

import de.rendavia.mticket.view.FieldHandler;

/**
 * Implemented by types that expose the FieldHandler behind their dialog content.
 */
public interface DialogViewProvider {

    /**
     * Gives access to dialog view.
     * @return dialog view
     */
    FieldHandler getDialogView();

}
