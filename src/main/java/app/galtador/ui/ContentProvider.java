/*
 * Holds the content server address from the configuration, which callers read through getUrl.
 */
package app.galtador.ui;

/**
 * The server the app asks for its timetable content (journeys, departures, reports, stations), as
 * the configuration names it ("ContentProvider": {"URL": ...}).
 */
public class ContentProvider {

    /**
     * Stored exactly as given, including null, and never changed afterwards.
     */
    private final String url;

    public ContentProvider(String url) {
        this.url = url;
    }

    /**
     * The base URL of the content server; null when the configuration names none.
     */
    public final String getUrl() {
        return url;
    }
}
