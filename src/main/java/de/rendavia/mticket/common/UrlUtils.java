/*
 * URL handling for the web views and for links given by the server. parseQuery splits raw query
 * strings. toUri and matches decide whether two addresses name the same page by comparing scheme,
 * host, effective port and path. prepareUrl turns relative links into absolute ones by resolving
 * them against the active backend's manifest URL. No state is kept, and only prepareUrl depends on
 * BackendRegistry.
 */
package de.rendavia.mticket.common;

import de.rendavia.mticket.backend.BackendRegistry;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * URL helpers for the web views and for the URLs the server and the option files name.
 */
public class UrlUtils {

    /**
     * Splits a query ("a=1&b=&c") into its parameters, in their order. The names and values are
     * kept as they are, not decoded; a parameter without "=" has the value "", and of a repeated
     * name the first value counts. A null or empty query gives an empty map.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        // split drops trailing empty strings but keeps inner ones, so "a=1&&b" yields an empty
        // pair, which is skipped here.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first "=" splits the pair, so "a=b=c" gives the name "a" and the value
            // "b=c".
            int index = pair.indexOf('=');
            String name = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    /**
     * @return the URI of the text, null for null or a text that is no URI
     */
    public static URI toUri(String url) {
        if (url == null) {
            return null;
        }
        try {
            // Trimming lets surrounding whitespace from server or option data pass; an inner space
            // still fails and gives null.
            return new URI(url.trim());
        } catch (URISyntaxException e) {
            LogCat.w("UrlUtils", "toUri: no URI: " + url);
            return null;
        }
    }

    /**
     * Whether two URIs name the same page: same scheme and host (any case), same port (a missing
     * port counts as the scheme's default) and same path (a trailing "/" doesn't count). Query and
     * fragment are not compared. False if either is null.
     */
    public static boolean matches(URI first, URI second) {
        if (first == null || second == null) {
            return false;
        }
        return equalsIgnoreCase(first.getScheme(), second.getScheme())
                && equalsIgnoreCase(first.getHost(), second.getHost())
                && port(first) == port(second)
                && path(first).equals(path(second));
    }

    /**
     * Makes a URL given by the server or an option file usable: an absolute URL stays as it is, a
     * relative one is resolved against the active backend's manifest URL.
     */
    public static String prepareUrl(String url) {
        // url must be non-null; a null throws NullPointerException at trim.
        String trimmed = url.trim();
        URI uri = toUri(trimmed);
        if (uri != null && uri.isAbsolute()) {
            return trimmed;
        }
        try {
            return new URL(new URL(String.valueOf(BackendRegistry.getActiveBackend().getManifestUrl())), trimmed).toString();
        } catch (MalformedURLException e) {
            LogCat.stackTrace("UrlUtils", e);
            return trimmed;
        }
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        // Two null parts count as equal, so two URIs that both lack a scheme or a host can still
        // match.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static int port(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        if ("http".equals(scheme)) {
            return 80;
        }
        if ("https".equals(scheme)) {
            return 443;
        }
        return -1;
    }

    private static String path(URI uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
