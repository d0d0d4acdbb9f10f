/*
 * BaseResponse subclass that adds no fields of its own: its version is 1, and its parcel
 * constructor and CREATOR pass the whole state through BaseResponse.
 */
package app.galtador.ui;

import android.os.Parcel;

/**
 * A route whose points are resolved to stations, e.g. to name the origin and destination of a
 * ticket; it carries no connections.
 */
public class TicketRoute extends BaseResponse {

    public TicketRoute() {
    }

    TicketRoute(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final int getVersion() {
        return 1;
    }

    public static final Creator<TicketRoute> CREATOR = new Creator<TicketRoute>() {
        @Override
        public TicketRoute createFromParcel(Parcel source) {
            return new TicketRoute(source);
        }

        @Override
        public TicketRoute[] newArray(int size) {
            return new TicketRoute[size];
        }
    };
}
