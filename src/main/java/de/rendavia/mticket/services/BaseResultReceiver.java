/*
 * Subclasses turn the result data of a failure into a status with the one helper here. The key
 * constant is shared with the services that fill the bundle.
 */
package de.rendavia.mticket.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Receives the results of a sync service on the handler's thread. A service that fails puts the
 * {@link HttpResponseStatus} of the failed request into the result data under {@link #STATUS}.
 */
public abstract class BaseResultReceiver extends ResultReceiver {

    public static final String STATUS = "status";

    public BaseResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * @return the status the service sent, or an unknown error when it sent none
     */
    protected HttpResponseStatus convertResultDataToHttpResponseStatus(Bundle data) {
        HttpResponseStatus status = null;
        if (data != null) {
            // A Bundle coming from another component must know the app's class loader before it
            // unparcels the status, or reading the Parcelable can fail.
            data.setClassLoader(HttpResponseStatus.class.getClassLoader());
            status = data.getParcelable(STATUS);
        }
        return status == null ? new HttpResponseStatus() : status;
    }
}
