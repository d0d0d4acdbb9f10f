/*
 * A settings row whose title and description are fixed string resources; a tap asks the ticket
 * service for its barcode display service and opens it with the activity.
 */
package app.galtador.ui;

import android.app.Activity;
import android.view.View;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * The row that opens the barcode display of the nationwide season ticket.
 */
public class BarcodeSettingItem extends SettingItem {

    private final Activity activity;

    public BarcodeSettingItem(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected final CharSequence getTitle() {
        return activity.getText(R.string.Settings_barcode_display);
    }

    @Override
    protected final CharSequence getDescription() {
        return activity.getText(R.string.Settings_barcode_display_desc);
    }

    @Override
    public final void onClick(View v) {
        DeutschlandTicketService.Service service = DeutschlandTicketService.getInstance()
                .getService(DeutschlandTicketService.BARCODE_DISPLAY);
        // When the service lookup gives null, the tap is silently ignored.
        if (service != null) {
            service.open(activity);
        }
    }
}
