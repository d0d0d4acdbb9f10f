/*
 * Shows a field's additional information in a dialog when its info control is clicked. The click
 * is reported to the tracker, then a dialog is built from the display field layout with a single
 * dismissing button. The stored JSON string is rendered as HTML into the label, and the divider is
 * hidden.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import de.rendavia.mticket.tracking.TrackingManager;
import app.galtador.ui.R;

class AdditionalInfoClickListener implements View.OnClickListener {

    final DisplayTextViewType viewType;
    final JsonElement additionalInfo;

    AdditionalInfoClickListener(final DisplayTextViewType viewType,
                                final JsonElement additionalInfo) {
        this.viewType = viewType;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public void onClick(View v) {
        // The tracking event is sent before the dialog is built, so it is recorded even if
        // building the dialog fails.
        TrackingManager.getTracker().trackButtonEvent(viewType.getContext().getString(R.string.tickeos_tracking_product_button_additional_info));
        final AlertDialog.Builder builder = new AlertDialog.Builder(viewType.getContext());

        LayoutInflater inflater = (LayoutInflater) viewType.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.tickeos_layoutfield_display, null);
        builder.setView(layout);
        builder.setPositiveButton(R.string.dialog_set, new DismissDialogListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(R.id.tickeos_layout_field_label)).setText(Html.fromHtml(additionalInfo.getAsString()));
        // The view lookups come after show(), once the dialog has installed the inflated layout;
        // hiding the divider leaves only the HTML text visible.
        dialog.findViewById(R.id.tickeos_layout_field_divider).setVisibility(View.GONE);

    }
}
