/*
 * An abstract Route subtype for the server's answers, keeping both the empty constructor and the
 * parcel constructor of Route.
 */
package app.galtador.ui;

import android.os.Parcel;

/**
 * Base of the content server's answers to a journey request.
 */
public abstract class BaseResponse extends Route {

    protected BaseResponse() {
    }

    protected BaseResponse(Parcel parcel) {
        super(parcel);
    }
}
