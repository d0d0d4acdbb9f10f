/*
 * Fragment that shows one tab's tickets (valid or expired) in a RecyclerView with pull-to-refresh.
 * onStart registers for ticket download, sync and login events and starts a TicketLoadTask for the
 * tab; onStop cancels the task and unregisters again. The adapter wraps the same tickets list that
 * setTickets refills, so download callbacks change entries in place and only need to notify it.
 * updateViewState switches between the empty view and the list and posts a RefreshRunnable for the
 * earliest upcoming ticket state end. Transfer progress and results are posted to the UI thread as
 * runnables.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.galtador.ui.R;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.peer.ticket.TicketDao;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.shortcut.ShortcutHelper;
import de.rendavia.mticket.ticket.TicketActions;
import de.rendavia.mticket.ticket.TicketNotifier;
import de.rendavia.mticket.common.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketListFragment extends TicketListBaseFragment implements SwipeRefreshLayout.OnRefreshListener, TickeosLibraryLoginEventListener, TickeosLibraryTicketDownloadEventListener, TickeosLibraryTicketSyncEventListener, TicketLoadCallback, TicketActionListener, TicketActions {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Package-visible so RefreshRunnable can reach it; it is null before onCreateView and after
     * onDestroyView, and the callbacks check for that.
     */
    TicketListAdapter adapter;

    /**
     * The same instance is handed to the adapter, so it is only ever cleared and refilled in
     * place, never replaced.
     */
    private final List<BaseTicketMeta> tickets = new ArrayList<>();

    /**
     * Task loading the tickets of this tab.
     */
    private AsyncTask<?, ?, ?> runningTask;

    private View rootView;
    private RelativeLayout progressLayout;
    private TextView progressText;

    /**
     * A single instance, so removeCallbacks in updateViewState and onDestroyView cancels the
     * pending redraw before another one is posted.
     */
    private Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Needed to determine in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * whether the root view should be visible.
     */
    private boolean visible = true;

    public TicketListFragment() {
    }

    public TicketListFragment(TicketListTabId tabId) {
        super(tabId);
    }

    /**
     * Replaces the shown tickets. Without a logged-in account (auth type NONE or ANONYMOUS), only
     * anonymous tickets are kept. If the view exists, it also redraws the list, updates the footer
     * and stops the refresh spinner.
     */
    public void setTickets(List<BaseTicketMeta> ticketMetaArray) {
        this.tickets.clear();
        List<BaseTicketMeta> ticketShowArray = tickets;
        if (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.NONE ||
            MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.ANONYMOUS) {
            List<BaseTicketMeta> filtered = new ArrayList<>();
            for (BaseTicketMeta p : ticketMetaArray) {
                if (p.isAnonymous()) {
                    filtered.add(p);
                }
            }
            // For example, with three tickets of which one is anonymous, an anonymous user sees
            // only that one; the filtered copy is what gets added to the shared list.
            ticketMetaArray = filtered;
        }

        ticketShowArray.addAll(ticketMetaArray);
        // Before onCreateView the list is still filled, and the adapter picks it up when it is
        // created there.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.updateViewState();
            this.updateFooter();
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns, in milliseconds, the earliest ticket state end that lies before now plus one day,
     * or now plus one day if there is none. For example, a ticket whose state ends in two hours
     * gives now+2h. An end that has already passed also wins, and updateViewState then computes a
     * negative delay and schedules nothing.
     */
    @Override
    public long getStableId() {
        Calendar tomorrow = Clock.calendar();
        tomorrow.add(Calendar.DATE, 1);
        Date nextDayDate = new Date(tomorrow.getTimeInMillis());
        if (getContext() != null) {
            Context context = getContext();
            // earliest end of a ticket state, at the latest tomorrow
            for (BaseTicketMeta p : tickets) {
                if (p != null) {
                    TicketState state = p.getTicketState(context, 0);
                    if (state.hasEnd() && state.getEnd().before(nextDayDate)) {
                        nextDayDate = state.getEnd();
                    }
                }
            }
            return nextDayDate.getTime();
        }
        return nextDayDate.getTime();
    }

    /**
     * Reschedules the self-refresh, then shows either the list or the empty view depending on the
     * adapter's item count. Does nothing while there is no view.
     */
    final void updateViewState() {
        if (getView() != null) {
            // Cancel first so that at most one redraw is pending.
            getView().removeCallbacks(refreshRunnable);
            long refreshedIn = this.getStableId() - Clock.now();
            // A delay of zero or less means the end has already been reached, so nothing is
            // posted.
            if (refreshedIn > 0) {
                getView().postDelayed(refreshRunnable, refreshedIn);
            }

            if (this.adapter.getItemCount() > 0) {
                this.getEmptyView().setVisibility(View.GONE);
                this.getListView().setVisibility(View.VISIBLE);
            } else {
                this.getEmptyView().setVisibility(View.VISIBLE);
                this.getListView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reload() {
        this.loadTickets();
    }

    @Override
    public void onUserLoggedIn() {

    }

    @Override
    public void onUserLoggedOut() {
        // The reload is posted through runOnUiThread, so the load task is started on the UI
        // thread.
        this.getActivity().runOnUiThread(new ReloadRunnable(this));
    }

    @Override
    public void onTicketSyncFinished(final boolean isSyncRunning) {
        // The end of a sync only refreshes the footer here.
        this.updateFooter();
    }

    @Override
    public void onTicketSyncFailed(final HttpResponseStatus status) {
        // Also stops the pull-to-refresh spinner that onRefresh started; the view may not exist
        // yet, hence the null check.
        this.updateFooter();
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The layout comes from the base class; the ids looked up below must exist in it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        progressLayout = rootView.findViewById(R.id.progressbar_horizontal);
        progressText = rootView.findViewById(R.id.progressbar_text);

        swipeRefreshLayout = rootView.findViewById(R.id.tickeos_swipe_to_refresh_ticketlist_layout);
        swipeRefreshLayout.setColorSchemeColors(UiHelper.getColor(getContext(), R.attr.tickeos_primary_color));
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter shares the tickets list; the fragment itself is passed for both callback
        // parameters.
        this.adapter = new TicketListAdapter(tickets, this.getString(R.string.tickeos_tracking_ticket_list_listitem_purchase), this, this);
        this.getListView().setAdapter(this.adapter);
        this.getListView().setLayoutManager(new LinearLayoutManager(this.getContext()));

        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending redraw so RefreshRunnable does not run against a destroyed view.
        // Clearing the adapter makes the other callbacks skip their UI updates.
        if (getView() != null) {
            getView().removeCallbacks(refreshRunnable);
        }
        this.adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks the parent pager to sync, with the two flags passed as is. The
        // spinner is stopped later, in setTickets or onTicketSyncFailed.
        if ((TicketListPagerFragment) getParentFragment() != null) {
            ((TicketListPagerFragment) getParentFragment()).syncTickets(false, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the redraw schedule, since ticket states may have ended while the fragment
        // was paused.
        this.updateViewState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every listener added here is removed again in onStop, so event delivery is tied to the
        // started state.
        TickeosLibraryInternal.addTicketDownloadListener(this);
        TickeosLibraryInternal.addTicketSyncListener(this);
        TickeosLibrary.addLoginEventListener(this);

        // Reloads on every start, so the list reflects changes made while the fragment was
        // stopped.
        this.loadTickets();
    }

    @Override
    public void onStop() {
        if (this.runningTask != null) {
            // Cancels an unfinished load, allowing it to be interrupted, so that no results are
            // delivered after stop.
            this.runningTask.cancel(true);
        }
        TickeosLibraryInternal.removeTicketDownloadListener(this);
        TickeosLibraryInternal.removeTicketSyncListener(this);
        TickeosLibrary.removeLoginEventListener(this);
        super.onStop();
    }

    /**
     * Cancels any earlier task so that only the newest load is running. Without a context nothing
     * starts; the task receives the application context and the tab id.
     */
    final void loadTickets() {
        TicketListTabId tabId = this.getTabId();
        if (this.runningTask != null) {
            this.runningTask.cancel(true);
        }
        if (getContext() != null) {
            this.runningTask = new TicketLoadTask(this, getContext().getApplicationContext(), tabId).execute();
        }
    }

    @Override
    public void onTicketMetaDownloadStarted(int totalCount) {

    }

    @Override
    public void onTicketMetaDownloadFinished(List<String> purchaseIds) {

    }

    @Override
    public void onTicketMetaDownloadStopped() {

    }

    /**
     * Finds the first ticket with this purchase id, copies its stored ticket actions from the
     * database if there are any, and marks it as downloaded (template set, not loading, no error).
     * If the active backend asks for it, the ticket is then shown.
     */
    @Override
    public void onTicketDownloadFinished(final String purchaseId) {
        for (final BaseTicketMeta p : tickets) {
            if (p.getPurchaseId().equals(purchaseId)) {
                //load and set ticket actions after download
                BaseTicketMeta ticketMeta = new TicketDao(DatabaseProvider.getInstance(getActivity())).findByPurchaseId(purchaseId);
                if (ticketMeta != null && ticketMeta.getTicketActions() != null) {
                    p.setTicketActions(ticketMeta.getTicketActions());
                }
                p.setTemplate(true);
                p.setLoading(false);
                p.setDownloadError(false);
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                    this.updateViewState();
                }
                if (BackendRegistry.getActiveBackend().isShowTicketAfterDownload()) {
                    TicketNotifier.getInstance(getActivity()).showTicket(p);
                }
                break;
            }
        }
    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> buyerIds) {

    }

    @Override
    public void onTicketDownloadStarted(final String purchaseId) {
        // The progress bar appears before the matching ticket is looked up; null entries in the
        // list are skipped.
        if (getContext() != null) {

            showProgress(true, getString(R.string.dialog_purchase_Confirmation_message));
        }
        for (final BaseTicketMeta p : tickets) {
            if (p == null) {
                continue;
            }
            if (p.getPurchaseId().equals(purchaseId)) {
                // Marks the ticket as loading and not a template, and clears an earlier error;
                // only the first match is changed.
                p.setTemplate(false);
                p.setLoading(true);
                p.setDownloadError(false);
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                    this.updateViewState();
                }
                break;
            }
        }
    }

    @Override
    public void onTicketDownloadFailed(final String purchaseId, int errorType) {
        for (final BaseTicketMeta p : tickets) {
            // Flags the first matching ticket with a download error and redraws the list.
            if (p.getPurchaseId().equals(purchaseId)) {
                p.setTemplate(false);
                p.setLoading(false);
                p.setDownloadError(true);
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                    this.updateViewState();
                }
                break;
            }
        }
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        ShortcutHelper.init(this.getContext());
    }

    /**
     * Does nothing until onCreateView has found the progress views. Showing animates the change
     * with beginDelayedTransition on the parent; hiding ignores message and resets the text to the
     * default confirmation string.
     */
    void showProgress(boolean show, String message) {
        if(progressText != null && progressLayout != null) {
            if (show) {
                TransitionManager.beginDelayedTransition((ViewGroup) progressLayout.getParent());
                progressText.setText(message);
                progressText.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressText.setText(R.string.dialog_purchase_Confirmation_message);
                progressText.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showTransferInProgress() {
        // Skipped when the fragment is detached and has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new TransferProgressRunnable(this));
        }
    }

    @Override
    public void showTransferResult(String title, String message) {
        if (getActivity() != null) {
            // The runnable takes message before title, the reverse of this method's parameter
            // order.
            getActivity().runOnUiThread(new TransferResultRunnable(this, message, title));
        }
    }

    @Override
    protected CharSequence createEmptyText() {
        CharSequence emptyMessage = this.getText(R.string.ticketlist_empty);
        CharSequence tabName;
        TicketListTabId tabId = this.getTabId();

        switch(tabId) {
            case VALID:
                tabName = this.getText(R.string.tab_name_current_plural);
                break;
            case EXPIRED:
                tabName = this.getText(R.string.tab_name_expired_plural);
                break;
            default:
                throw new IllegalStateException("tabId == " + tabId);
        }

        CharSequence emptyHint;
        if (!BackendRegistry.getActiveBackend().isProductListEnabled()) {
            emptyHint = this.getText(R.string.ticketlist_empty_hint_without_product_list);
        } else {
            emptyHint = "";
        }

        SpannableStringBuilder text1 = new SpannableStringBuilder();
        text1.append(emptyMessage);
        text1.append(emptyHint);

        final String search="%type";
        SpannableStringBuilder text = new SpannableStringBuilder(text1);
        // Only the first occurrence is replaced; without one the text is returned unchanged.
        int index = text.toString().indexOf(search);
        if( index >= 0 )
            text.replace(index, index + search.length(), tabName);
        return text;
    }

    /**
     * Opened through the parent's fragment manager; the cast requires the parent to be a
     * TicketListPagerFragment.
     */
    @Override
    public void openProductFragment(ProductFragment fragment) {
        ((TicketListPagerFragment) getParentFragment()).getEosFragmentManager()
                .showFragment(fragment, null, 0, null, true, "ProductFragment", -1);
    }

    @Override
    public void openExternalProductFragment(ExternalProductFragment fragment) {
        ((TicketListPagerFragment) getParentFragment()).getEosFragmentManager()
                .showFragment(fragment, null, 0, null, true, "ExternalProductFragment", -1);
    }

    /**
     * Receipts go through the parent's startFragment instead of its fragment manager.
     */
    @Override
    public void openReceiptFragment(ReceiptFragment fragment) {
        ((TicketListPagerFragment) getParentFragment()).startFragment(fragment, "ReceiptFragment");
    }

}
