/*
 * Writes a crash through the set ErrorReporter and then hands it on to the handler found at
 * construction, as if this one were not there.
 */
package app.galtador.ui;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * The handler of uncaught exceptions: it reports the crash and then hands it to the handler that
 * was installed before (which ends the process).
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private ErrorReporter reporter;

    public CrashHandler() {
        // Captures whichever default handler is in place when this instance is made; a handler
        // installed later is not chained.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void setReporter(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            if (reporter != null) {
                reporter.report(EosApplication.getInstance(), error);
            }
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
