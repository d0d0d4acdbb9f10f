/*
 * Callback with one method; the server list passes it the TConnectServer of the tapped row.
 */
package de.rendavia.mticket.fragment.login;

import de.rendavia.mticket.model.tconnect.TConnectServer;

/**
 * Receives the server a row of the tConnect server list was tapped for.
 */
interface ServerListCallback {

    void onServerSelected(TConnectServer server);
}
