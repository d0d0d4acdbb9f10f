/*
 * Read-only end of a connection part: the three fields have getters only, so instances are filled
 * outside these methods, and unset fields stay null.
 */
package app.galtador.ui;

/**
 * Where and when a part of a connection starts or ends, with the platform if known.
 */
public class RouteStop {

    private RouteOption point;
    private DateTime time;
    private Platform platform;

    public final RouteOption getPoint() {
        return point;
    }

    /**
     * Null when the content server gave no time.
     */
    public final DateTime getTime() {
        return time;
    }

    /**
     * Null when no platform is set; a Platform's name may be null as well.
     */
    public final Platform getPlatform() {
        return platform;
    }

    /**
     * A platform or track, e.g. "2".
     */
    public static final class Platform {
        private String name;

        public String getName() {
            return name;
        }
    }
}
