/*
 * Describes one login server: its backend, label, URLs, query parameter names and logo identifier.
 * It moves the server between three forms: a database row read by fromCursor, a Parcel written by
 * writeToParcel and read back by the Parcel constructor, and getters for callers. The ten string
 * fields have no setters, so instances come from those two paths or stay empty from the no-arg
 * constructor.
 */
package de.rendavia.mticket.model.tconnect;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A T-Connect login server of the manifest: the page the customer signs in on (auth_uri), the done
 * and registration done URLs that end it, and the names of the done URL's request code and error
 * parameters. Kept in the tconnect_server table.
 */
public class TConnectServer implements Parcelable {

    /**
     * Required by Parcelable; Android calls it to rebuild single servers and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<TConnectServer> CREATOR = new Parcelable.Creator<TConnectServer>() {
        @Override
        public TConnectServer createFromParcel(Parcel in) {
            return new TConnectServer(in);
        }

        @Override
        public TConnectServer[] newArray(int size) {
            return new TConnectServer[size];
        }
    };

    private String server_id;
    private String backend;
    private String label;
    private String auth_uri;
    private String done_uri;
    private String registration_done_uri;
    private String request_code_param;
    private String request_error_param;
    private String request_error_desc_param;
    private String logo_ident;

    public TConnectServer() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. Adding or moving a
     * field means changing both methods, or every later field lands in the wrong slot.
     */
    protected TConnectServer(Parcel in) {
        server_id = in.readString();
        backend = in.readString();
        label = in.readString();
        auth_uri = in.readString();
        done_uri = in.readString();
        registration_done_uri = in.readString();
        request_code_param = in.readString();
        request_error_param = in.readString();
        request_error_desc_param = in.readString();
        logo_ident = in.readString();
    }

    /**
     * Reads a row of the tconnect_server table.
     */
    public static TConnectServer fromCursor(Cursor c) {
        // The cursor must already sit on a row and is not moved. getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing column, so the row must carry all ten columns.
        TConnectServer server = new TConnectServer();
        server.server_id = c.getString(c.getColumnIndexOrThrow("server_id"));
        server.backend = c.getString(c.getColumnIndexOrThrow("backend"));
        server.label = c.getString(c.getColumnIndexOrThrow("label"));
        server.auth_uri = c.getString(c.getColumnIndexOrThrow("auth_uri"));
        server.done_uri = c.getString(c.getColumnIndexOrThrow("done_uri"));
        server.registration_done_uri = c.getString(c.getColumnIndexOrThrow("registration_done_uri"));
        server.request_code_param = c.getString(c.getColumnIndexOrThrow("request_code_param"));
        server.request_error_param = c.getString(c.getColumnIndexOrThrow("request_error_param"));
        server.request_error_desc_param = c.getString(c.getColumnIndexOrThrow("request_error_desc_param"));
        server.logo_ident = c.getString(c.getColumnIndexOrThrow("logo_ident"));
        return server;
    }

    public String getServerId() {
        return server_id;
    }

    public String getBackend() {
        return backend;
    }

    public String getLabel() {
        return label;
    }

    public String getAuthUri() {
        return auth_uri;
    }

    public String getDoneUri() {
        return done_uri;
    }

    public String getRegistrationDoneUri() {
        return registration_done_uri;
    }

    public String getRequestCodeParam() {
        return request_code_param;
    }

    public String getRequestErrorParam() {
        return request_error_param;
    }

    public String getRequestErrorDescParam() {
        return request_error_desc_param;
    }

    public String getLogoIdent() {
        return logo_ident;
    }

    /**
     * Returns 0 because the Parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeString(server_id);
        dest.writeString(backend);
        dest.writeString(label);
        dest.writeString(auth_uri);
        dest.writeString(done_uri);
        dest.writeString(registration_done_uri);
        dest.writeString(request_code_param);
        dest.writeString(request_error_param);
        dest.writeString(request_error_desc_param);
        dest.writeString(logo_ident);
    }
}
