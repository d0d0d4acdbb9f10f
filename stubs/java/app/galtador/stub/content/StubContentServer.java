package app.galtador.stub.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the app's content server, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver) that serves what the app's content manager (app.galtador.ui.ImageLoader)
 * loads: the manifest (GET /manifest) and its entries (GET /content/&lt;key&gt;: "config" with
 * the content provider = this server, "menu", "impress", "updateinfo", images), and the pages the
 * menu links to (GET /pages/&lt;name&gt;). Every answer is computed from the in-memory
 * {@link StubContentState}.
 * <p>
 * Endpoints are {@link ContentHandler}s, all registered in {@link #handlers()}: a further endpoint
 * group (journeys, departures, reports, nearby stations, plans) is one more class and one more
 * line there. A request goes to the handler with the longest matching path prefix.
 * <p>
 * Tests: {@code StubContentServer server = StubContentServer.start();} and, before the app's
 * Application.onCreate, store {@code server.getManifestUrl()} in the app preferences
 * (AppInfo.getPreferencesName()) under ImageLoader.MANIFEST_URL_KEY. Alone:
 * {@code java ... app.galtador.stub.content.StubContentServer <port>}.
 */
public class StubContentServer {

    private final HttpServer server;
    private final StubContentState state;
    private final List<ContentHandler> handlers;

    /**
     * The endpoint groups of the server, one line each.
     */
    private static List<ContentHandler> handlers() {
        return new ArrayList<>(Arrays.<ContentHandler>asList(
                new ManifestHandler(),
                new EntryHandler(),
                new PageHandler(),
                new JourneyHandler(),
                new DepartureHandler(),
                new ReportHandler(),
                new NearbyHandler(),
                new PlanHandler()
        ));
    }

    public StubContentServer(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.state = new StubContentState(getBaseUrl());
        this.handlers = handlers();
        server.createContext("/", this::dispatch);
    }

    /** Starts a server on a free loopback port. */
    public static StubContentServer start() throws IOException {
        StubContentServer stub = new StubContentServer(0);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubContentServer stub = new StubContentServer(port);
        stub.server.start();
        System.out.println("Stub content server on " + stub.getBaseUrl() + ", manifest " + stub.getManifestUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getManifestUrl() {
        return getBaseUrl() + "/manifest";
    }

    public StubContentState getState() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    private ContentHandler find(String path) {
        ContentHandler best = null;
        for (ContentHandler handler : handlers) {
            String prefix = handler.prefix();
            boolean matches = path.equals(prefix) || path.startsWith(prefix + "/");
            if (matches && (best == null || prefix.length() > best.prefix().length())) {
                best = handler;
            }
        }
        return best;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        ContentReply reply;
        try {
            ContentCall call = new ContentCall(exchange);
            ContentHandler handler = find(call.path);
            reply = (handler != null) ? handler.handle(call, state) : ContentReply.notFound(call.path);
        } catch (RuntimeException e) {
            reply = new ContentReply(500, "text/plain; charset=utf-8",
                    (e.getClass().getSimpleName() + ": " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
