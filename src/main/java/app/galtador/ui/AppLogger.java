/*
 * Thin static wrappers over android.util.Log, one level per severity: messages and handled
 * exceptions at info, exceptions that stopped an action at warning, and failures at error. Each
 * exception is logged with its string form as the message and its stack trace attached.
 */
package app.galtador.ui;

import android.util.Log;

/**
 * Logging of the app: messages and caught exceptions, by tag.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Logs an exception that was expected and handled.
     */
    public static void log(String tag, Throwable e) {
        Log.i(tag, String.valueOf(e), e);
    }

    /**
     * Logs an exception that stopped an action.
     */
    public static void logException(String tag, Throwable e) {
        Log.w(tag, String.valueOf(e), e);
    }

    /**
     * Logs an error: something the app could not do.
     */
    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
