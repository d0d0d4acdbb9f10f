/*
 * Extends RouteStop with a delay in minutes and an optional notice; neither has a setter.
 */
package app.galtador.ui;

/**
 * A stop of a connection with real-time data: the delay in minutes and a notice.
 */
public final class DelayedStop extends RouteStop {

    private int delay;
    private Info info;

    public boolean isDelayed() {
        // Only a positive delay counts; zero and negative values give false.
        return delay > 0;
    }

    public int getDelayMinutes() {
        return delay;
    }

    /**
     * Null when there is no notice.
     */
    public Info getInfo() {
        return info;
    }

    /**
     * A notice on a stop, e.g. "Platform changed".
     */
    public static final class Info {
        private String text;

        public String getText() {
            return text;
        }
    }
}
