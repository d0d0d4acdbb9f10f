/*
 * Callback through which a loaded list of TConnect servers reaches the object hosting the screens.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.util.List;

/**
 * Receives the TConnect servers that {@link TConnectQueryTask} loaded from the database.
 */
public interface FragmentHost {

    void onTConnectServerLoaded(List<TConnectServer> servers);
}
