package de.rendavia.mticket;

/**
 * Handler for the host app's tab bar, kept by {@link TickeosLibrary#setTabBarHandler}.
 */
public interface TickeosLibraryTabBarHandler {
}
