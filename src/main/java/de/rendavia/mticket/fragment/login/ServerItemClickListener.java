/*
 * Click handler for one row of the tConnect server list: it keeps the adapter callback and the
 * row's server, and on click forwards that server to the adapter's onServerSelected.
 */
package de.rendavia.mticket.fragment.login;

import android.view.View;

import de.rendavia.mticket.model.tconnect.TConnectServer;

/**
 * ItemClickListener for the server list UI in tConnect Auth Screen
 *
 */
class ServerItemClickListener implements View.OnClickListener {

    final ServerListCallback holder;
    final TConnectServer server;

    ServerItemClickListener(TConnectServerAdapter.ServerViewHolder holder, ServerListCallback adapter, TConnectServer server) {
        this.holder = adapter;
        this.server = server;
    }

    /**
     * The stored callback is cast to TConnectServerAdapter, so this listener only works with
     * callbacks of that type.
     */
    @Override
    public void onClick(View v) {
        ((TConnectServerAdapter) holder).onServerSelected(server);
    }
}
