/*
 * A settings row for the departure reminders currently scheduled. Its value text counts the
 * scheduler's active alarms, and a tap opens a dialog that lists them by their text. Choosing an
 * entry cancels that alarm through the same scheduler and then redraws the settings list, so the
 * count updates. The title and description are looked up by resource name from the label key, and
 * the navigator is used only to reach the fragment whose list must be redrawn.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.allavan.uptrade.android.galtador.notification.DepartureAlarm;
import de.allavan.uptrade.android.galtador.notification.NotificationScheduler;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

/**
 * The row of the departure reminders that are set; a tap lists them, and choosing one cancels it.
 */
public class ActiveNotificationsItem extends SettingItem {

    private final String labelKey;
    private final FragmentNavigator navigator;

    public ActiveNotificationsItem(Context context, String labelKey, FragmentNavigator navigator) {
        super(context);
        this.labelKey = labelKey;
        this.navigator = navigator;
    }

    @Override
    protected final CharSequence getTitle() {
        return ResourceNames.getStringByName(getContext(), labelKey);
    }

    @Override
    protected final CharSequence getDescription() {
        // Looks up a second resource from the same label key together with "desc".
        return ResourceNames.getStringByName(getContext(), labelKey, "desc");
    }

    @Override
    protected final CharSequence getValueText() {
        int count = NotificationScheduler.getInstance(getContext()).getActiveAlarms().size();
        // The count both picks the plural form and fills in the number, e.g. 1 selects the
        // singular text with "1" in it.
        return getContext().getResources().getQuantityString(R.plurals.Settings_active_notifications_count, count, count);
    }

    @Override
    public final void onClick(View v) {
        final NotificationScheduler scheduler = NotificationScheduler.getInstance(getContext());
        // The list is taken once, so the dialog's row indexes map onto these same alarms even if
        // the scheduler's set changes while the dialog is open.
        final List<DepartureAlarm> alarms = scheduler.getActiveAlarms();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(getTitle());
        if (alarms.isEmpty()) {
            builder.setMessage(R.string.Settings_active_notifications_none);
        } else {
            CharSequence[] names = new CharSequence[alarms.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = alarms.get(i).getText(getContext());
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped row, and names was filled in the same order
                    // as alarms, so it picks the matching alarm.
                    scheduler.cancel(alarms.get(which));
                    refresh();
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Redraws the settings list, which shows the number of reminders.
     */
    private void refresh() {
        // If the fragment has no view, or the list's adapter is not a SettingsAdapter, nothing is
        // redrawn.
        View view = navigator.getFragment().getView();
        if (view != null) {
            android.widget.ListView list = (android.widget.ListView) view.findViewById(R.id.list_adjustments);
            if (list != null && list.getAdapter() instanceof SettingsAdapter) {
                ((SettingsAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
