/*
 * Shows the permissions a user has granted and lets the user revoke them. onResume starts a status
 * request, with progress shown, while no list exists yet; TConnectListCallback passes the returned
 * permissions to updateList, which rebuilds the form. The form's "tconnect_revoke" action sends
 * the form values in a revoke request, and TConnectRevokeCallback rebuilds the list from the
 * reply. Both calls are held in fields, so a new request cancels the previous one and onPause
 * cancels both; the callbacks set those fields back to null in onReset.
 */
package de.rendavia.mticket.fragment.tconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.tconnect.TConnectListResponse;
import de.rendavia.mticket.model.tconnect.TConnectRevokeResponse;
import de.rendavia.mticket.request.RequestTask;
import de.rendavia.mticket.request.tconnect.TConnectJsonRequest;
import de.rendavia.mticket.request.tconnect.TConnectStatusRequest;
import de.rendavia.mticket.view.DefaultFieldHandler;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldListBuilder;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import app.galtador.ui.R;

import java.util.List;

public class TConnectListFragment extends BaseFragment {

    /**
     * Root for the created views
     */
    private ViewGroup blocksContainer;
    /**
     * View to show when no permissions are granted
     */
    private View emptyView;
    /**
     * loading spinner view
     */
    View loadingSpinner;
    /**
     * Field handler of the shown list of permissions
     */
    private FieldHandler listView;

    /**
     * The call to revoke permissions
     */
    RequestTask<TConnectRevokeResponse> revokeCall;
    /**
     * The call to load the permissions
     */
    RequestTask<TConnectListResponse> loadCall;

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tickeos_fragment_tconnectlist, container, false);

        this.blocksContainer = view.findViewById(R.id.blocks);
        this.emptyView = view.findViewById(R.id.empty);
        this.loadingSpinner = view.findViewById(R.id.spinner_loading);
        // The horizontal progress bar and its text are fields of the base class, filled here from
        // this layout.
        this.mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
        this.mProgressbarText = view.findViewById(R.id.progressbar_text);

        return view;
    }

    @Override
    public void onPause() {
        // Both requests are cancelled when the fragment pauses; a load cancelled this way starts
        // again on the next onResume while no list has been built.
        if (this.loadCall != null) {
            this.loadCall.cancel();
        }
        if (this.revokeCall != null) {
            this.revokeCall.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // listView is set only by updateList, so every resume starts a load until the first
        // successful response; after that the shown list is kept.
        if (this.listView == null) {
            // no list loaded yet, load it
            TConnectStatusRequest statusRequest = new TConnectStatusRequest(getContext());
            // An earlier load is cancelled before its reference is replaced, so loadCall tracks
            // only one load.
            if (this.loadCall != null) {
                this.loadCall.cancel();
            }

            this.updateProgressBar(true, "");
            this.loadingSpinner.setVisibility(View.VISIBLE);
            // The fragment serves both as the target whose views are updated and as the
            // RequestCallback of the task.
            this.loadCall = new TConnectListCallback(this, this).execute(statusRequest);
        }
    }

    // ------------------------------------------------------------------
    // -- Navigation
    // ------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();

        this.getNavigationController().reset();
        this.getNavigationController().setTitle(R.string.tickeos_headline_tconnect_permissions);
    }

    /**
     * Handles a form action, saves all changes in the permission list and triggers the save call
     */
    @Override
    public void performFieldAction(String name, FieldViewType fieldViewType) {
        if ("tconnect_revoke".equals(name)) {
            // With no loaded list the revoke action does nothing: no request is sent and the base
            // class is not called.
            if (this.listView != null) {
                JsonObject jsonData = new JsonObject();
                // The form's current values become the JSON body of the revoke request.
                this.listView.applyJson(jsonData, false, false);

                // A revoke still running is cancelled, so revokeCall tracks only the newest one.
                if (this.revokeCall != null) {
                    this.revokeCall.cancel();
                }
                TConnectJsonRequest revokeRequest = new TConnectJsonRequest(getContext(), jsonData);
                this.revokeCall = new TConnectRevokeCallback(this, this).execute(revokeRequest);
                return;
            }
        } else {
            // Every other field action is handled by the base fragment.
            super.performFieldAction(name, fieldViewType);
        }
    }

    /**
     * Updates the list of permissions
     */
    static void updateList(TConnectListFragment outer, List items) {
        // An empty list shows the empty view and hides the container. In both cases the container
        // is cleared and a new handler is built, so with no items listView is a handler over no
        // blocks rather than null, and later resumes do not reload.
        if (items.isEmpty()) {
            // no granted permissions, show empty view
            outer.emptyView.setVisibility(View.VISIBLE);
            outer.blocksContainer.setVisibility(View.GONE);
        } else {
            // granted permissions, show list
            outer.emptyView.setVisibility(View.GONE);
            outer.blocksContainer.setVisibility(View.VISIBLE);
        }

        // clear old list
        outer.blocksContainer.removeAllViews();
        // create a new list view and add the items to show
        final FieldListBuilder builder = new FieldListBuilder(outer, outer.blocksContainer, false);
        builder.addBlocks(items);
        // performFieldAction reads this new handler when revoking, so a revoke uses the list from
        // the latest response.
        outer.listView = new DefaultFieldHandler(outer.getContext(), builder.build(), null, null);
    }
}
