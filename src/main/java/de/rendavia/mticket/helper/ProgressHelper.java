/*
 * Shows and hides one modal spinner dialog per activity, which can't be cancelled. Both calls may
 * come from any thread. Each checks its argument at once, then hands its work to the activity's
 * main thread, where the shared activity-to-dialog map is read and changed. Work handed over in
 * order runs in that order, so a hide requested after a show dismisses the dialog that show
 * created. The map's weak keys let an activity that is gone drop its entry.
 */
package de.rendavia.mticket.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The modal progress indicator shown over an activity while a request runs: a spinner in a dialog
 * that can't be cancelled. One per activity; show and hide may be called from any thread.
 */
public class ProgressHelper {

    /**
     * Touched on the main thread only.
     */
    private static final Map<Activity, Dialog> dialogs = new WeakHashMap<>();

    /**
     * Shows the indicator over the activity, unless it is already shown. Does nothing without an
     * activity or while it finishes.
     */
    public static void show(final Activity activity) {
        // Checked before handing over, so no work is queued for a finishing activity. It is
        // checked again inside the runnable because the activity may start finishing before the
        // runnable runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog shown = dialogs.get(activity);
                // A dialog still showing for this activity means a second show does nothing, so
                // repeated calls never stack spinners.
                if ((shown != null && shown.isShowing()) || activity.isFinishing()) {
                    return;
                }
                // The dialog has no title and a transparent window, so only the indeterminate
                // spinner appears over the activity.
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ProgressBar spinner = new ProgressBar(activity);
                spinner.setIndeterminate(true);
                dialog.setContentView(spinner);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Back and outside taps can't remove it; only hide does.
                dialog.setCancelable(false);
                dialog.show();
                // Recorded only after show, on the main thread, so a later hide finds this dialog.
                dialogs.put(activity, dialog);
            }
        });
    }

    /**
     * Hides the activity's indicator, if one is shown. Does nothing without an activity.
     */
    public static void hide(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed even when the dialog no longer shows, so the next show
                // builds a fresh dialog.
                Dialog dialog = dialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
