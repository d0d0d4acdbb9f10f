package app.galtador.stub.content;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the app's content server, which can't be had here: one request as the handlers of
 * {@link StubContentServer} see it (method, path below the server, query parameters, body).
 */
public final class ContentCall {

    public final String method;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final String body;

    ContentCall(HttpExchange exchange) throws IOException {
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(key), decode(value));
            }
        }
        this.body = read(exchange.getRequestBody());
    }

    /** The path after the handler's prefix, without the leading slash ("" for the prefix itself). */
    public String rest(String prefix) {
        String rest = path.substring(prefix.length());
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
