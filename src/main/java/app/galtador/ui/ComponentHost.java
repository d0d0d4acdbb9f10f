/*
 * Holds off lifecycle calls until a presenter exists. While one is present, each call goes
 * straight to it. While none is, each start-up call is wrapped in a PendingAction, appended to a
 * queue, has its bundle merged into one saved state, and makes the subclass attach the state
 * machine. Teardown calls instead trim the queue from its tail by priority.
 */
package app.galtador.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public abstract class ComponentHost<T extends Presenter> {

    //noinspection unchecked
    private final StateMachine<T> stateMachine = new TicketActionListener(this);

    /**
     * the current presenter, null while none is available
     */
    T presenter;

    /**
     * state bundles handed to the queued calls, combined into one
     */
    Bundle savedState;

    /**
     * pending actions to delegate to the presenter
     */
    LinkedList<PendingAction> pending;

    /**
     * attaches the given StateMachine, implemented by sub-classes
     */
    abstract protected void attach(StateMachine<T> machine);

    /**
     * @return the current presenter, or null if none is available
     */
    public final T getPresenter() {
        return presenter;
    }

    /**
     * Removes actions from the end of the queue while the last one's priority is at least the
     * given value, and stops at the first lower one; e.g. tail priorities 1, 2, 5, 6 with a limit
     * of 5 leave 1, 2.
     */
    private void popPendingAbove(int priority) {
        while (!pending.isEmpty() && pending.getLast().getPriority() >= priority) {
            pending.removeLast();
        }
    }

    /**
     * adds a pending action for future delegation to the presenter,
     * causes the state machine to be attached if the presenter field is null
     *
     * @param savedState an optional bundle to combine with the current internal bundle
     */
    private void enqueue(Bundle savedState, PendingAction action) {
        // With a presenter present, the action runs at once, and neither the queue nor the saved
        // state changes.
        if (this.presenter != null) {
            action.run();
            return;
        }

        if (pending == null) pending = new LinkedList<>();
        pending.add(action);

        // The first bundle is cloned so later merges don't write into the caller's bundle; later
        // bundles go in with putAll, so a key given twice keeps the newer value.
        if (savedState != null) {
            if (this.savedState == null) this.savedState = (Bundle) savedState.clone();
            else this.savedState.putAll(savedState);
        }

        // attach is called for every queued action, not only the first, for as long as the
        // presenter stays null.
        attach(stateMachine);
    }

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState, Bundle bundle) {
        enqueue(bundle, new MessageActionListener(this, activity, savedInstanceState, bundle));
    }

    public final void onCreate(Bundle bundle) {
        enqueue(bundle, new MessageManager(this, bundle));
    }

    public final View createView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // an empty frame is returned, the view creation is queued until a presenter exists
        FrameLayout rand = new FrameLayout(inflater.getContext());
        // The action is queued before the null check below, so when a presenter already exists it
        // has already run, with this frame, before the check.
        enqueue(savedInstanceState, new MessageDialogLauncher(this, rand, inflater,
                container, savedInstanceState));

        if (presenter == null) {
            // no presenter yet, show the Play services status instead
            showPlayServicesError(rand);
        }

        return rand;
    }

    /**
     * Fills the given frame with a vertical layout holding a text obtained for the context's
     * availability status. Only when that status yields an intent does it add a button, labelled
     * with a second status text, whose click listener gets that intent.
     */
    public static void showPlayServicesError(FrameLayout rand) {
        com.google.android.gms.common.d availability = com.google.android.gms.common.d.a();
        Context context = rand.getContext();
        int status = availability.a(context);
        String errorMessage = com.google.android.gms.common.internal.d.c(context, status);
        String error = com.google.android.gms.common.internal.d.e(context, status);
        LinearLayout layout = new LinearLayout(rand.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rand.addView(layout);

        TextView textView = new TextView(rand.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(errorMessage);
        layout.addView(textView);

        final Intent playServices = availability.a(context, status, null);
        if (playServices != null) {
            Button device = new Button(context);
            device.setId(android.R.id.button1);
            device.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            device.setText(error);
            layout.addView(device);
            device.setOnClickListener(new BackendChangeListener(
                    context,
                    playServices));
        }
    }

    public final void onStart() {
        enqueue(null, new StartAction<T>(this));
    }

    public final void onResume() {
        enqueue(null, new ResumeAction(this));
    }

    /**
     * Without a presenter, pause drops queued actions of priority 5 or more from the tail; onStop
     * uses 4, onDestroyView 2 and onDestroy 1, so each later teardown step clears a wider range.
     */
    public final void onPause() {
        if (presenter != null) presenter.onPause();
        else popPendingAbove(5);
    }

    public final void onStop() {
        if (presenter != null) presenter.onStop();
        else popPendingAbove(4);
    }

    public final void onDestroyView() {
        if (presenter != null) presenter.onDestroyView();
        else popPendingAbove(2);
    }

    public final void onDestroy() {
        if (presenter != null) presenter.onDestroy();
        else popPendingAbove(1);
    }

    /**
     * Before a presenter exists, the merged bundles of the queued calls are written out so that
     * state is kept across a save.
     */
    public final void saveState(Bundle outState) {
        if (presenter != null) presenter.onSaveInstanceState(outState);
        else if (savedState != null) outState.putAll(savedState);
    }

    public final void onLowMemory() {
        if (presenter != null) presenter.onLowMemory();
    }

    /**
     * A queued unit of work; its priority is compared with the teardown limits in popPendingAbove.
     */
    interface PendingAction {
        int getPriority();

        void run();
    }
}
