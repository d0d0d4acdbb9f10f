/*
 * Verifies a route behind a dialog and asks the user to resolve ambiguous points. A RouteVerifier
 * checks a copy of the route. When a checked route still offers candidate lists for start, via or
 * destination, verification stops and one option dialog is shown per list; once every list has a
 * choice, verification restarts. Accepted results are copied into the dialog's route and announced
 * through the VerificationListener, which also hears the final outcome once.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;
import java.util.List;

public class VerificationDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, RouteVerifier.Listener {

    private OptionAdapter adapter;
    private ArrayList<RouteOption> options;
    private boolean verifying;
    private boolean verified;
    private boolean cancelled;
    private boolean notified;
    private VerificationListener listener;
    private Route route;
    private Selection2 selection;
    private Route verifiedRoute;
    private RouteResult result;
    private int routeIndex;
    private RouteVerifier verifier;

    public VerificationDialog(final Route r, final VerificationListener listener) {
        this.verifiedRoute = Route.EMPTY;
        this.selection = new Selection2();
        this.verifying = false;
        this.verified = false;
        this.cancelled = false;
        this.notified = false;

        // The copy keeps the subtype of the given route, so instanceof checks and copyFrom see the
        // same kind; the caller's route itself is not stored.
        if (r instanceof TicketRoute) {
            this.route = new TicketRoute();
        } else {
            this.route = new ScheduleResponse();
        }
        this.route.copyFrom(r);

        if (!r.hasPoint(2)) {
            this.route.setPoint((RouteOption) null, 2);
        }

        this.listener = listener;
    }

    public final Route getRoute() {
        return this.route;
    }

    @Override
    protected final void onOpen() {
        this.startVerification();
    }

    /**
     * Each start builds a new verifier from the current route, so choices already written into it
     * are included.
     */
    private void startVerification() {
        (this.verifier = new RouteVerifier(this.route)).start(this);
    }

    private void cancelVerification() {
        if (this.verifier != null) {
            this.verifier.cancel();
        }
    }

    @Override
    public final void onVerificationResult(final VerificationResult verificationResult) {
        // Results are ignored while an option dialog is open or after the dialog has closed.
        if (this.verifying || this.isClosed()) {
            return;
        }
        final Route resultRoute = verificationResult.getRoute();
        // Invalid results are not accepted; only the first of them keeps its result for getResult.
        if (resultRoute.isValid()) {
            if (resultRoute instanceof TicketRoute) {
                if (!resultRoute.isValid()) {
                    this.dismissOrRetry();
                    return;
                }
                // A ticket route is accepted only when no candidate list is left; the copy then
                // takes its content and the change is reported as complete.
                if (this.verifyRoute(resultRoute)) {
                    this.verified = true;
                    this.listener.onRoute(resultRoute);
                    swapRoute(this.route, resultRoute);
                    this.listener.onRouteChanged(this.route, resultRoute, true);
                }
            } else {
                final ScheduleResult scheduleResult = resultRoute.getResult(0);
                boolean accepted;
                // A schedule result counts when its first entry is real and that entry's error is
                // not.
                if (scheduleResult.isReal() && !scheduleResult.getError().isReal()) {
                    accepted = true;
                } else {
                    accepted = false;
                }
                if (this.selection.getCount() == 0) {
                    // verifyRoute runs before the flag is tested, so an option dialog can open
                    // even for a result that is then refused.
                    accepted = this.verifyRoute(resultRoute) && accepted;
                    if (accepted) {
                        this.listener.onRoute(resultRoute);
                    } else {
                        this.selection.clear();
                    }
                }
                // The first accepted schedule result becomes the route's content and is reported
                // as complete; later ones join the selection and are reported as incomplete.
                if (accepted) {
                    this.verified = true;
                    this.selection.add(resultRoute);
                    if (this.selection.getCount() == 1) {
                        swapRoute(this.route, this.selection);
                        this.listener.onRouteChanged(this.route, this.selection, true);
                    } else {
                        this.listener.onRouteChanged(this.route, this.selection, false);
                    }
                }
            }
        } else if (this.result == null) {
            this.result = verificationResult.getResult();
        }
    }

    public final RouteResult getResult() {
        return this.result;
    }

    /**
     * Copies everything from source, then restores the target's own adjustments.
     */
    private static void swapRoute(final Route route, final Route source) {
        final KmAdjustments adjustments = route.getAdjustments();
        route.copyFrom(source);
        route.setAdjustments(adjustments);
    }

    private boolean verifyRoute(final Route verifiedRoute) {
        this.verifiedRoute = verifiedRoute;
        int[] array;
        // Lists are checked in the order start (0), via (2), destination (1), or start then
        // destination when there is no via point. For example, empty start candidates and three
        // via candidates open the via dialog. The first non-empty list stops the verifier and
        // returns false; true means nothing is left to choose.
        if (verifiedRoute.hasPoint(2)) {
            array = new int[]{0, 2, 1};
        } else {
            array = new int[]{0, 1};
        }
        boolean done = false;
        for (int i = 0; i < array.length; ++i) {
            final int index = array[i];
            final List<RouteOption> candidates = verifiedRoute.getCandidates(index);
            if (candidates.size() > 0) {
                this.verifying = true;
                this.cancelVerification();
                this.showOptionsDialog(candidates, index, this);
                return done;
            }
        }
        done = true;
        return done;
    }

    private void showOptionsDialog(final List<RouteOption> list, final int routeIndex, final DialogInterface.OnClickListener onClickListener) {
        this.routeIndex = routeIndex;
        String title;
        if (routeIndex == 0) {
            title = this.getHostContext().getResources().getString(R.string.Request_response_verified_start);
        } else if (routeIndex == 1) {
            title = this.getHostContext().getResources().getString(R.string.Request_response_verified_destination);
        } else {
            title = this.getHostContext().getResources().getString(R.string.Request_response_verified_via);
        }
        new AlertDialog.Builder(getDialogContext()).setTitle(title).setAdapter(this.buildAdapter(list), onClickListener).setOnCancelListener(this).create().show();
    }

    @Override
    public final void dismissOrRetry() {
        // The closed state is read before the superclass call, so the cancel report happens only
        // on a call that finds the dialog still open.
        final boolean closed = this.isClosed();
        super.dismissOrRetry();
        if (!closed) {
            this.cancelVerification();
            this.reportResult(true);
        }
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        final Route verifiedRoute = this.verifiedRoute;
        final RouteOption item = this.adapter.getItem(which);
        // Clearing the list answered now keeps verifyRoute from asking it again; the choice is
        // written into both the checked route and the dialog's route.
        verifiedRoute.getCandidates(this.routeIndex).clear();
        verifiedRoute.setPoint(item, this.routeIndex);
        this.route.setPoint(item, this.routeIndex);
        this.listener.onRoute(this.route);
        // Verification restarts only once no list is left; otherwise the next option dialog is
        // already showing.
        if (this.verifyRoute(verifiedRoute)) {
            this.verifying = false;
            this.startVerification();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.dismissOrRetry();
    }

    /**
     * One adapter and its backing list serve every option dialog; each call replaces the list
     * content and refreshes the adapter.
     */
    private OptionAdapter buildAdapter(final List<RouteOption> list) {
        if (this.adapter == null) {
            this.options = new ArrayList<>(list.size());
            this.adapter = new OptionAdapter(this.getHostContext(), this.options);
            this.adapter.setCache(ResultCache.getDefault());
        } else {
            this.options.clear();
        }
        this.options.addAll(list);
        this.adapter.notifyDataSetChanged();
        return this.adapter;
    }

    @Override
    public final void onConfirm() {
        // Confirming without any accepted result reports cancelled.
        this.reportResult(!this.verified);
        this.notified = true;
    }

    private void reportResult(final boolean cancelled) {
        // Only the first report reaches the listener; later calls, including a cancel after a
        // confirm, are ignored.
        if (!this.cancelled && !this.notified) {
            this.cancelled = cancelled;
            this.notified = true;
            this.listener.onVerified(this, cancelled);
        }
    }

    public interface VerificationListener {
        void onVerified(VerificationDialog dialog, boolean cancelled);

        void onRoute(Route route);

        void onRouteChanged(Route route, Route verified, boolean complete);
    }
}
