/*
 * Receives each event that the fields of a FieldHandler pass on.
 */
package de.rendavia.mticket.view;

/**
 * Told of the events the fields of a FieldHandler send (see FieldHandler.notifyChanged).
 */
public interface ResourceDownloadListener {

    void onFieldEvent(FieldEvent event);
}
