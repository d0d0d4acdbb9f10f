/*
 * Fetches resources from the content server with HTTP GET and returns the whole body in memory
 * along with the server's Date header. get opens a connection, checks the status, reads the body
 * to its end and always disconnects, while getText decodes that body as UTF-8. resolve turns a
 * path named in a fetched document into a full address for get.
 */
package app.galtador.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the app's content server (the manifest and its entries, and the content provider
 * the configuration names). Plain HTTP GET; an answer other than 200 is an IOException.
 */
public final class ContentClient {

    /**
     * Used for both the connect and the read timeout; the read timeout applies to each blocking
     * read, not to the whole body.
     */
    private static final int TIMEOUT_MS = 15000;

    private ContentClient() {
    }

    /**
     * An answer: its body and the server's time (from the Date header; 0 if none).
     */
    public static final class Response {
        public final byte[] body;
        public final long serverTime;

        Response(byte[] body, long serverTime) {
            this.body = body;
            this.serverTime = serverTime;
        }

        public String getText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static Response get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Sends only the language code of the default locale, e.g. "de", not the country.
        connection.setRequestProperty("Accept-Language", java.util.Locale.getDefault().getLanguage());
        try {
            // This call sends the request; any status but 200, including other 2xx codes such as
            // 204, fails with the status and URL in the message.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads until the stream reports its end with -1; a body of any size is held
                // completely in memory.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new Response(out.toByteArray(), connection.getDate());
            }
        } finally {
            // Runs on success and on every failure, including the status check above.
            connection.disconnect();
        }
    }

    public static String getText(String url) throws IOException {
        return get(url).getText();
    }

    /**
     * Resolves a path against a base URL, e.g. "config" against "http://h/app/manifest" gives
     * "http://h/app/config"; absolute URLs stay as they are.
     */
    public static String resolve(String base, String path) throws IOException {
        try {
            return new URL(new URL(base), path).toString();
        } catch (MalformedURLException e) {
            throw new IOException("bad URL " + path, e);
        }
    }
}
