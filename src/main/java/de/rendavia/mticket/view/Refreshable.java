/*
 * Lets a view be told to bring its shown content up to date.
 */
package de.rendavia.mticket.view;

/**
 * A view that can bring its content up to date.
 */
public interface Refreshable {

    void refresh();

}
