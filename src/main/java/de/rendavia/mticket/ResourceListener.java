/*
 * Implementers must handle each loaded resource together with its file. The finish callback has an
 * empty default, so overriding it is optional.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.model.resource.Resource;

import java.io.File;

/**
 * Notified when the resource service has loaded a resource file.
 */
public interface ResourceListener {

    void onResourceDownloaded(Resource resource, File file);

    /**
     * @param downloadCompleted whether the resource service finished without error
     */
    default void onResourceDownloadFinished(boolean downloadCompleted) {
    }
}
