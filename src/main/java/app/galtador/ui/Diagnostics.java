/*
 * Logs where its caller is, at the chosen level and under one shared tag, giving a quick trace
 * without writing a message.
 */
package app.galtador.ui;

import android.util.Log;

/**
 * Marks a place the code passed, at a log level: each call logs the calling class and method.
 */
public final class Diagnostics {

    private static final String TAG = "Diagnostics";

    private Diagnostics() {
    }

    public static void trace() {
        Log.v(TAG, caller());
    }

    public static void note() {
        Log.d(TAG, caller());
    }

    public static void warn() {
        Log.w(TAG, caller());
    }

    public static void error() {
        Log.e(TAG, caller());
    }

    /**
     * The frame of the method that called trace, note, warn or error.
     */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is caller itself and index 1 the trace, note, warn or error call, so index 2 is
        // the method that asked; a shorter stack gives "?".
        return (stack.length > 2) ? stack[2].toString() : "?";
    }
}
