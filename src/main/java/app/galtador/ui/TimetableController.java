/*
 * Shows one timetable Route, kept in the fragment arguments, through a TimetableOverviewPart that
 * is built with each view and destroyed with it. Moving earlier or later copies the current route
 * into a new request, moves its time and passes it to a VerificationDialog. When that verification
 * is complete, onRouteChanged stores the verified schedule and pushes it to the part.
 * showConnection opens a dialog with one connection's details for sharing; if the connection lists
 * products, a TicketTask runs TickeosHelper in the background. The options menu opens a shortcut
 * dialog for the current timetable.
 */
package app.galtador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.galtador.mobileshop.TickeosHelper;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

/**
 * The timetable overview of a search: its connections with earlier and later, a connection's
 * parts (shared as text, its tickets bought), and a home-screen shortcut for the search.
 */
public class TimetableController extends AppFragment implements VerificationDialog.VerificationListener {

    /**
     * The key is prefixed with the class name to keep it apart from other argument keys.
     */
    private static final String TIMETABLE_KEY = TimetableController.class.getName() + ".TIMETABLE";

    /**
     * Set in onCreateView and used until onDestroyView; it is null before the first view exists,
     * which setTimetable checks.
     */
    private TimetableOverviewBase part;

    /**
     * A way of showing a timetable inside the controller.
     */
    public abstract static class TimetableOverviewBase {
        public abstract View createView(ViewGroup parent);

        public abstract boolean isMapBased();

        public abstract void setTimetable(Route timetable);

        public abstract void destroyView();

        public abstract void setShowNavigation(boolean showNavigation);
    }

    /**
     * The route is always stored in the arguments, so the next onCreateView can restore it. The
     * live part is updated only while a view exists.
     */
    public final void setTimetable(Route timetable) {
        ensureArguments().putParcelable(TIMETABLE_KEY, timetable);
        if (part != null && getView() != null) {
            part.setTimetable(timetable);
        }
    }

    public final Route getTimetable() {
        // Falls back to Route.EMPTY, so callers never get null, even before any timetable was set.
        Route timetable = ensureArguments().getParcelable(TIMETABLE_KEY);
        return (timetable != null) ? timetable : Route.EMPTY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new part is built for each view. Navigation is switched on before the view is built,
        // and the stored timetable is set only after createView returns.
        part = new TimetableOverviewPart(inflater.getContext(), this);
        part.setShowNavigation(true);
        View view = part.createView(container);
        part.setTimetable(getTimetable());
        return view;
    }

    @Override
    public void onDestroyView() {
        part.destroyView();
        super.onDestroyView();
    }

    @Override
    public CharSequence getTitle() {
        Route timetable = getTimetable();
        // A title needs both the start (point 0) and the destination (point 1); otherwise the
        // inherited title is used.
        if (!timetable.hasPoint(0) || !timetable.hasPoint(1)) {
            return super.getTitle();
        }
        return getString(R.string.timetable_context_title, timetable.getPoint(0).getDisplayName(),
                timetable.getPoint(1).getDisplayName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.action_create_shortcut, Menu.NONE, R.string.route_create_shortcut);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_shortcut) {
            TimetableShortcutDialog dialog = new TimetableShortcutDialog();
            Bundle args = new Bundle();
            // The shortcut dialog reads the route under the key "timetable".
            args.putParcelable("timetable", getTimetable());
            dialog.setArguments(args);
            dialog.show(getParentFragmentManager(), "shortcut");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a connection of the timetable.
     */
    public final void openConnection(TimetableEntry entry) {
        // Passes the current timetable, so the dialog can find the entry's position within it.
        showConnection(this, getTimetable(), entry);
    }

    /**
     * Searches again: earlier (0) gives the connections arriving before the first one, later (1)
     * those departing after the last one.
     */
    public final void shiftSearchTime(int rel) {
        Route timetable = getTimetable();
        List<TimetableEntry> entries = timetable.getEntries();
        if (rel < 0 || entries.isEmpty()) {
            return;
        }
        Route request = new ScheduleResponse();
        request.copyFrom(timetable);
        if (rel == 0) {
            request.setDeparture(false);
            request.setTime(entries.get(0).getArrivalTime().getValue() - 60000L);
        } else {
            request.setDeparture(true);
            request.setTime(entries.get(entries.size() - 1).getDepartureTime().getValue() + 60000L);
        }
        new VerificationDialog(request, this).show(getParentFragmentManager(), "verification");
    }

    @Override
    public void onVerified(VerificationDialog dialog, boolean cancelled) {
        // The dialog itself decides whether to close or retry. An error dialog follows only for a
        // cancelled verification that left a result, and only while an activity is attached.
        dialog.dismissOrRetry();
        if (cancelled && dialog.getResult() != null && getActivity() != null) {
            UiUtils.showErrorDialog(getActivity(), dialog.getResult());
        }
    }

    @Override
    public void onRoute(Route route) {
    }

    @Override
    public void onRouteChanged(Route route, Route verified, boolean complete) {
        // Only a complete verification replaces the timetable, and it uses the schedule view at
        // index 0 of the verified route.
        if (complete) {
            setTimetable(verified.getScheduleView(0));
        }
    }

    /**
     * The parts of a connection, with sharing it as text and buying its tickets.
     */
    static void showConnection(final Fragment host, final Route timetable, final TimetableEntry entry) {
        // The index selects the connection that the formatter describes; an entry that is not in
        // the list gives -1.
        final Activity activity = host.getActivity();
        final int index = timetable.getEntries().indexOf(entry);
        final ShareTextFormatter formatter = new ShareTextFormatter();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(formatter.formatSubject(timetable))
                .setMessage(formatter.formatDetails(timetable, index))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.route_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        // Subject and text are formatted again on click, from the same timetable
                        // and index the dialog shows.
                        send.putExtra(Intent.EXTRA_SUBJECT, formatter.formatSubject(timetable));
                        send.putExtra(Intent.EXTRA_TEXT, formatter.formatDetails(timetable, index));
                        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.route_share)));
                    }
                });
        // The tickets button is added only when the connection offers products.
        if (!entry.getProducts().isEmpty()) {
            builder.setNeutralButton(R.string.route_tickets, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The ticket lookup happens in TicketTask.doInBackground, and the result is
                    // shown in onPostExecute.
                    AsyncTaskExecutor.executeTask(new TicketTask(activity, entry));
                }
            });
        }
        builder.show();
    }

    /**
     * Looks up the connection's tickets in the ticket library, then shows the first one it sells.
     */
    private static final class TicketTask extends AsyncTask<Void, Void, ProductRecord> {
        private final Activity activity;
        private final TimetableEntry entry;

        TicketTask(Activity activity, TimetableEntry entry) {
            this.activity = activity;
            this.entry = entry;
        }

        @Override
        protected ProductRecord doInBackground(Void... voids) {
            try {
                // A failure is logged and yields null, which shows the same no-tickets toast as a
                // connection with nothing to sell.
                TickeosHelper.purchaseProducts(activity, entry);
            } catch (InterruptedException | RuntimeException e) {
                AppLogger.logException("TimetableController", e);
                return null;
            }
            // Checked only after purchaseProducts returns. In list order, the first product that
            // has a preset or is purchasable wins.
            for (ProductRecord product : entry.getProducts()) {
                if (product.getPreset() != null || product.isPurchasable()) {
                    return product;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProductRecord product) {
            // The task can outlive its activity, so a finishing activity gets neither the toast
            // nor the product screen.
            if (activity.isFinishing()) {
                return;
            }
            if (product == null) {
                Toast.makeText(activity, R.string.route_no_tickets, Toast.LENGTH_LONG).show();
            } else {
                TickeosHelper.showProduct(activity, product);
            }
        }
    }
}
