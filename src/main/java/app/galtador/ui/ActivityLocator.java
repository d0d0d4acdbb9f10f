/*
 * A settings row, built on Locator, whose title and description come from fixed string resources
 * of the given activity; a tap passes that activity to the ticket library to show its info screen.
 */
package app.galtador.ui;

import android.app.Activity;
import android.view.View;

import de.allavan.uptrade.android.galtador.schwabenbund.R;
import de.rendavia.mticket.TickeosLibrary;

/**
 * Opens the ticket library's information and settings screen from the given activity.
 */
public class ActivityLocator extends Locator {

    private final Activity activity;

    public ActivityLocator(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected final CharSequence getTitle() {
        return activity.getText(R.string.Settings_mticket);
    }

    @Override
    protected final CharSequence getDescription() {
        return activity.getText(R.string.Settings_mticket_desc);
    }

    @Override
    public final void onClick(View v) {
        TickeosLibrary.showInfoScreen(activity, true);
    }
}
