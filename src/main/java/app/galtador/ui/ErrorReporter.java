/*
 * Writes each reported Throwable to the log and appends a text record to a private file: a header
 * line with time, app version, device model and Android version, then the stack trace, then a
 * blank line.
 */
package app.galtador.ui;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records errors of the app: each report is logged and appended, with time, app version and stack
 * trace, to the file "errors.txt" in the app's files.
 */
public final class ErrorReporter {

    static final String FILE_NAME = "errors.txt";

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * Synchronized, so reports from different threads cannot interleave their records in the file.
     */
    public synchronized void report(Context context, Throwable error) {
        // Logged first, so the error shows up even when writing the file fails.
        Log.e("ErrorReporter", "error reported", error);
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date())
                + " " + TimeProvider.getAppVersion() + " " + TimeProvider.getDeviceModel()
                + " " + TimeProvider.getAndroidVersion());
        error.printStackTrace(writer);
        writer.println();
        writer.flush();
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_APPEND)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("ErrorReporter", "cannot write the report", e);
        }
    }
}
