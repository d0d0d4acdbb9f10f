/*
 * Asks for confirmation before revoking a field. The dialog's delete button sets the shared
 * revoking flag and runs the field's revoke action, and cancel clears the flag. addToJson then
 * turns a set flag into a single "revoke" value.
 */
package de.rendavia.mticket.view.behavior;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import app.galtador.ui.R;

public class TConnectRevokeBehavior extends Behavior {

    /**
     * Package-private so the dialog listeners can set it; addToJson reads it and clears it.
     */
    boolean revoking;

    @Override
    public void onItemClicked(FieldViewType viewType) {
        LogCat.v("TConnectRevokeBehavior", "onClick(): viewType=" + viewType);
        AlertDialog.Builder adb = new AlertDialog.Builder(viewType.getContext());
        adb.setMessage(R.string.tickeos_tconnect_revoke_confirmation);

        adb.setPositiveButton(R.string.dialog_delete, new DeleteClickListener(this, viewType));

        adb.setNegativeButton(R.string.dialog_cancel, new CancelClickListener(this));

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    @Override
    public void addToJson(FieldViewType viewType, JsonObject json, boolean ignoreLocalErrors, boolean forFavourite) {
        LogCat.v("TConnectRevokeBehavior", "putJsonValue(): viewType=" + viewType + " json=" + json + " ignoreLocalErrors" + ignoreLocalErrors + " forFavourite=" + forFavourite);
        LogCat.v("TConnectRevokeBehavior", "putJsonValue() mRevoking=" + revoking);
        if (revoking) {
            viewType.putValue(json, "revoke");
            // Cleared after writing, so only the first JSON built after confirming carries the
            // revoke value.
            revoking = false;
        }
    }
}
