/*
 * Wraps Android's Log. With DEBUG false, v, i, d and w log nothing, while e and both stackTrace
 * variants always log, with stack traces at warning priority. Every message goes through print,
 * which breaks text longer than 4000 characters into several log lines.
 */
package de.rendavia.mticket.common;

import android.os.Bundle;
import android.util.Log;

public class LogCat {
    public static final boolean DEBUG = false;
    private static final boolean PRINT_LONG_MSGS = true;

    // Logs in chunks of at most 4000 characters, split at line breaks where possible
    private static void print(int priority, String tag, String msg) {
        // A null message logs nothing.
        if (msg != null) {
            while (PRINT_LONG_MSGS && msg.length() > 4000) {
                String chunk = msg.substring(0, 4000);
                // 10 is the newline character, and the break itself is dropped. Example: in a
                // 5000-character message whose last newline within the first 4000 sits at index
                // 3500, characters 0–3499 are logged and the rest continues from 3501.
                int lineEnd = chunk.lastIndexOf(10);
                // If the chunk has no newline, the cut falls at exactly 4000 characters.
                int nextLineStart = 4000;
                if (lineEnd >= 0) {
                    chunk = chunk.substring(0, lineEnd);
                    nextLineStart = lineEnd + 1;
                }
                Log.println(priority, tag, chunk);
                msg = msg.substring(nextLineStart);
            }
            Log.println(priority, tag, msg);
        }
    }

    /**
     * The numbers passed to print are Android Log priorities: 2 verbose, 3 debug, 4 info, 5 warn,
     * 6 error.
     */
    public static void v(String tag, String msg) {
        if (DEBUG) {
            print(2, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            print(4, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            print(3, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            print(5, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        print(6, tag, msg);
    }

    public static void stackTrace(String tag, Throwable e) {
        print(5, tag, Log.getStackTraceString(e));
    }

    public static void stackTrace(String tag, String msg, Throwable e) {
        print(5, tag, msg + ":\n" + Log.getStackTraceString(e));
    }

    public static String formatBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        // any read unparcels the bundle so that toString() shows its contents
        bundle.get("");
        return bundle.toString();
    }

    private LogCat() {
    }
}
