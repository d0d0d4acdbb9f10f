/*
 * An immutable snapshot of the configuration values the app uses. It is built by read from
 * AppConfig, or taken from DEFAULT before any configuration is loaded. read requires the content
 * provider URL and converts the two interval keys from seconds to milliseconds, falling back to
 * the default for each key separately.
 */
package app.galtador.ui;

/**
 * The values of the app configuration the app works with: the content server and the intervals
 * of refreshing departures and of reloading the configuration.
 */
public class AppConfiguration {

    /** Used while the configuration has not been loaded. */
    static final AppConfiguration DEFAULT = new AppConfiguration(new ContentProvider(null), 60 * 1000L, 60 * 60 * 1000L);

    private final ContentProvider contentProvider;
    private final long refreshInterval;
    private final long updateInterval;

    AppConfiguration(ContentProvider contentProvider, long refreshInterval, long updateInterval) {
        this.contentProvider = contentProvider;
        this.refreshInterval = refreshInterval;
        this.updateInterval = updateInterval;
    }

    /**
     * Reads the configuration ("ContentProvider"/"URL", "RefreshInterval" and "UpdateInterval" in
     * seconds); missing intervals keep the defaults.
     */
    static AppConfiguration read(AppConfig config) throws ActionException {
        // Unlike the intervals, a missing URL throws ActionException and no configuration is
        // built; an object or array in its place throws a runtime exception from Gson.
        String url = config.getJson("ContentProvider", "URL").getAsString();
        return new AppConfiguration(new ContentProvider(url),
                readSeconds(config, "RefreshInterval", DEFAULT.refreshInterval),
                readSeconds(config, "UpdateInterval", DEFAULT.updateInterval));
    }

    /**
     * Any failure gives the fallback: a missing key, a value that is not a number, or an
     * unreadable configuration. For example, RefreshInterval 30 gives 30000 ms, and 0.5 gives 500
     * ms.
     */
    private static long readSeconds(AppConfig config, String key, long fallback) {
        try {
            return (long) (config.getJson(key).getAsDouble() * 1000);
        } catch (ActionException | RuntimeException e) {
            return fallback;
        }
    }

    public final ContentProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * Milliseconds between two refreshes of shown departures.
     */
    public final long getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Milliseconds between two reloads of the configuration.
     */
    public final long getUpdateInterval() {
        return updateInterval;
    }
}
