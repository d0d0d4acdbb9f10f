/*
 * RecyclerView adapter that shows one row per tConnect server, each with an icon resolved from a
 * resource identifier and a text label. onCreateViewHolder inflates each row from a fixed layout,
 * and onBindViewHolder fills it through the ServerItemBinder interface, which also attaches a
 * click listener carrying the row's server. A click travels from that listener to onServerSelected
 * and on to the ServerSelectListener given to the constructor. The adapter registers as a resource
 * listener when it is built and redraws every row when resource downloads finish.
 */
package de.rendavia.mticket.fragment.login;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.galtador.ui.R;

import de.rendavia.mticket.ResourceListener;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.io.File;
import java.util.List;

/**
 * Adapter for server list UI in tConnect Auth Screen
 *
 */
public class TConnectServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ServerListCallback, ResourceListener {

    /**
     * The list is held by reference, not copied; getItemCount treats a null list as empty.
     */
    private final List<TConnectServer> servers;

    interface ServerItemBinder {
        void bind(ServerListCallback holder, TConnectServer server);
    }

    private final ServerSelectListener listener;

    public static class ServerViewHolder extends RecyclerView.ViewHolder implements ServerItemBinder {
        private View rootView;

        private ImageView iconView;
        private TextView labelView;

        ServerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.img_icon);
            labelView = rootView.findViewById(R.id.tv_label);
        }

        @Override
        public void bind(ServerListCallback holder, TConnectServer server) {
            // The icon is resolved again on every bind, so a redraw after downloads can show a
            // drawable that was not there before.
            String tConnectServerIcon = server.getLogoIdent();
            Drawable icon = TickeosLibraryInternal.loadResourceDrawable(rootView.getContext(), tConnectServerIcon);
            iconView.setImageDrawable(icon);
            labelView.setText(server.getLabel());
            // A new listener is set on each bind, so a recycled row view always reports the server
            // it currently shows.
            rootView.setOnClickListener(new ServerItemClickListener(this, holder, server));
        }
    }

    public interface ServerSelectListener {

        void onTConnectServerClick(TConnectServer server);

    }

    public TConnectServerAdapter(List<TConnectServer> servers, ServerSelectListener listener) {
        this.servers = servers;
        this.listener = listener;
        // Registering in the constructor makes the adapter receive download events from the moment
        // it exists.
        TickeosLibraryInternal.addResourceListener(this);
    }

    public void onServerSelected(TConnectServer server) {
        listener.onTConnectServerClick(server);
    }

    @Override
    public int getItemCount() {
        // Example: a null list gives 0 rows, and a list of three servers gives 3.
        return servers != null ? servers.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TConnectServer server = servers.get(position);
        // Only holders that implement ServerItemBinder are filled; ServerViewHolder is the one
        // type onCreateViewHolder creates.
        if (holder instanceof ServerItemBinder) {
            ((ServerItemBinder) holder).bind(this, server);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View serverView = inflater.inflate(R.layout.tickeos_row_tconnect_server, parent, false);
        return new ServerViewHolder(serverView);
    }

    @Override
    public void onResourceDownloaded(Resource resource, File file) {
        // no interest to us
    }

    /**
     * When the resource service finishes, all rows are redrawn, so each icon is fetched again
     * through loadResourceDrawable.
     */
    @Override
    public void onResourceDownloadFinished(boolean downloadCompleted) {
        // Redraw content as imagesIds may have changed
        notifyDataSetChanged();
    }

}
