/*
 * Describes the outcome of a request as an integer code plus optional status-line text, a message
 * extracted from the server body, the Throwable behind a failure and attached ErrorDetails. Codes
 * of 200 and above follow HTTP statuses, 0 to 5 are client-side failure codes such as network and
 * signature errors, and negative values are app-side states. The object is mutable:
 * BaseHttpResponse fills in the server message or the exception after construction. It is
 * Parcelable so it can travel inside a BaseHttpResponse.
 */
package de.rendavia.mticket.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.rendavia.mticket.model.error.ErrorDetails;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpResponseStatus implements Parcelable
{
    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int NOT_FOUND = 404;
    public static final int FORBIDDEN = 403;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int SYSTEM_MAINTENANCE = 503;
    public static final int OUTDATED_APP_VERSION = 409;
    public static final int OUTDATED_OS_VERSION = 410;
    /**
     * Negative values cannot collide with HTTP codes or with the client-side codes 0 to 5.
     */
    public static final int UNKNOWN_ERROR = -1;
    public static final int NO_USER_LOGGED_IN = -2;

    /**
     * Client-side codes stay below 100 so they cannot be mistaken for an HTTP status.
     */
    public static final int NETWORK_UNREACHABLE = 0;
    @Deprecated
    public static final int NETWORK_NO_HTTP_RESPONSE = 1;
    public static final int NETWORK_CONNECTION_TIMEOUT = 2;

    /**
     * Set for socket timeouts and for SSL errors.
     */
    public static final int NETWORK_SOCKET_TIMEOUT = 3;

    public static final int NETWORK_NO_INTERNET = 4;

    public static final int INVALID_SIGNATURE = 5;

    public static final Parcelable.Creator<HttpResponseStatus> CREATOR = new Parcelable.Creator<HttpResponseStatus>()
    {
        public HttpResponseStatus createFromParcel(Parcel in)
        {
            return new HttpResponseStatus(in);
        }

        public HttpResponseStatus[] newArray(int size)
        {
            return new HttpResponseStatus[size];
        }
    };
    private static final String TAG = "HttpResponseStatus";
    private int status_code;
    /**
     * These start as empty strings, but the setters may store null, as processBody does;
     * hasServerMessage checks for both.
     */
    private String status_code_msg = "";
    private String server_message = "";
    private Throwable exception;
    private ErrorDetails mErrorDialog;

    public HttpResponseStatus()
    {
        setStatusCode(UNKNOWN_ERROR);
    }

    public HttpResponseStatus(int status_code)
    {
        setStatusCode(status_code);
    }

    /**
     * Blocks until the response code is available; an IOException from the connection is rethrown
     * unchanged even though the constructor declares no checked exception.
     */
    public HttpResponseStatus(HttpURLConnection connection)
    {
        try
        {
            this.setStatusCode(connection.getResponseCode());
            this.setStatusCodeMessage(connection.getResponseMessage());
        }
        catch (IOException ex)
        {
            throw rethrow(ex);
        }
    }

    // parcelable
    private HttpResponseStatus(Parcel in)
    {
        // Field order must match writeToParcel; the exception travels as Serializable, which every
        // Throwable is.
        status_code = in.readInt();
        status_code_msg = in.readString();
        server_message = in.readString();
        exception = (Throwable) in.readSerializable();
        mErrorDialog = in.readParcelable(ErrorDetails.class.getClassLoader());
    }

    public ErrorDetails getErrorDialog()
    {
        return mErrorDialog;
    }

    public Throwable getException()
    {
        return exception;
    }

    public String getExceptionMessage()
    {
        // Throws NullPointerException when no exception is set, so check hasException first.
        return exception.getMessage();
    }

    public String getServerMessage()
    {
        return server_message;
    }

    public int getStatusCode()
    {
        return status_code;
    }

    public String getStatusCodeMessage()
    {
        return status_code_msg;
    }

    public boolean hasException()
    {
        return this.exception != null;
    }

    public boolean hasExceptionMessage()
    {
        // isGraphic requires at least one printable non-whitespace character, so a blank or
        // whitespace-only message counts as absent.
        return hasException() && exception.getMessage() != null && TextUtils.isGraphic(exception.getMessage());
    }

    public boolean hasServerMessage()
    {
        return this.server_message != null && TextUtils.isGraphic(server_message);
    }

    public void setErrorDialog(ErrorDetails errorDetails)
    {
        this.mErrorDialog = errorDetails;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }

    public void setServerMessage(String msg)
    {
        this.server_message = msg;
    }

    public void setStatusCode(int status_code)
    {
        this.status_code = status_code;
    }

    public void setStatusCodeMessage(String status_code_msg)
    {
        this.status_code_msg = status_code_msg;
    }

    @Override
    public String toString()
    {
        // Server message and exception appear only when present; e.g. a plain 404 prints
        // HttpResponseStatus{status_code = 404, status_code_msg = Not Found}.
        String debugString = TAG + "{status_code = " + status_code;
        debugString += ", status_code_msg = " + status_code_msg;
        if (hasServerMessage())
        {
            debugString += ", server_message = " + server_message;
        }
        if (hasException())
        {
            debugString += ", exception = " + exception.getClass().getSimpleName() + ": " + exception.getMessage();
        }
        debugString += "}";
        return debugString;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(status_code);
        out.writeString(status_code_msg);
        out.writeString(server_message);
        out.writeSerializable(exception);
        out.writeParcelable(mErrorDialog, flags);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the throw,
        // while the erased cast lets the original checked exception propagate at runtime; the
        // RuntimeException return type lets callers write throw rethrow(...) so the branch counts
        // as ending.
        throw (T) thrown;
    }
}
