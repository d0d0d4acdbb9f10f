/*
 * Contract for stoppable work: cancel asks for a stop, and isCancelled reports whether that
 * happened.
 */
package de.rendavia.mticket;

/**
 * Work that can be stopped; once cancelled it stays cancelled.
 */
public interface Cancelable
{
    void cancel();

    boolean isCancelled();
}
