package app.galtador.stub.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for the app's content server, which can't be had here: the in-memory content of
 * {@link StubContentServer}. The app configuration, the menu, the imprint, the update notes, the
 * web pages the menu links to and images; the manifest's entries and their versions are computed
 * from these each time they are asked for. A test changes the content through the setters.
 */
public final class StubContentState {

    private final String baseUrl;
    private final TransitState transit;
    private JsonObject config;
    private JsonArray menu;
    private String imprint;
    private final Map<Integer, String> updateInfo = new TreeMap<>();
    private final Map<String, String> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private long changed = System.currentTimeMillis();

    StubContentState(String baseUrl) {
        this.baseUrl = baseUrl;
        this.transit = new TransitState(baseUrl);
        this.config = defaultConfig(baseUrl);
        this.menu = defaultMenu(baseUrl);
        this.imprint = "<html><body><h1>Imprint</h1><p>Galtador transit information</p>"
                + "<p>Content served by the stand-in content server at " + baseUrl + "</p></body></html>";
        this.updateInfo.put(1, "<html><body><p>First version of the app.</p></body></html>");
        this.pages.put("news", "<html><body><h1>News</h1><p>No disruptions are announced.</p></body></html>");
    }

    /** The app configuration; the content provider is this server. */
    private static JsonObject defaultConfig(String baseUrl) {
        return JsonParser.parseString("{"
                + "\"ContentProvider\": {\"URL\": \"" + baseUrl + "/\"},"
                + "\"RefreshInterval\": 60, \"UpdateInterval\": 3600,"
                + "\"Feedback\": {\"Email\": \"feedback@galtador.example\"},"
                + "\"Providers\": [{\"key\": \"galtador\", \"name\": \"Galtador\", \"type\": 0, \"code\": 0,"
                + " \"enabled\": true, \"departures\": [{\"key\": \"galtador\", \"url\": \"" + baseUrl + "/departures\"}]}],"
                + "\"SurroundingProviders\": [{\"key\": \"bike\", \"name\": \"Bikes\"}],"
                + "\"Webcams\": []"
                + "}").getAsJsonObject();
    }

    /** A menu with a web page ("news") and a list holding a browser link ("links"). */
    private static JsonArray defaultMenu(String baseUrl) {
        return JsonParser.parseString("["
                + "{\"key\": \"news\", \"title\": {\"text\": \"News\"},"
                + " \"content\": {\"type\": \"webview\", \"url\": \"" + baseUrl + "/pages/news\"}},"
                + "{\"key\": \"links\", \"title\": {\"text\": \"Links\"},"
                + " \"content\": {\"type\": \"list\", \"items\": ["
                + "  {\"key\": \"website\", \"title\": {\"text\": \"Website\"},"
                + "   \"content\": {\"type\": \"browser\", \"url\": \"https://galtador.example/\"}}]}}"
                + "]").getAsJsonArray();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Departures, reports, mobility stations and network plans. */
    public TransitState getTransit() {
        return transit;
    }

    public synchronized JsonObject getConfig() {
        return config.deepCopy();
    }

    public synchronized void setConfig(JsonObject config) {
        this.config = config.deepCopy();
        touch();
    }

    public synchronized JsonArray getMenu() {
        return menu.deepCopy();
    }

    public synchronized void setMenu(JsonArray menu) {
        this.menu = menu.deepCopy();
        touch();
    }

    /** Sets the imprint page; null removes it (the app then has no imprint tab). */
    public synchronized void setImprint(String html) {
        this.imprint = html;
        touch();
    }

    public synchronized void putUpdateInfo(int versionCode, String html) {
        updateInfo.put(versionCode, html);
        touch();
    }

    public synchronized void putPage(String name, String html) {
        pages.put(name, html);
        touch();
    }

    synchronized String getPage(String name) {
        return pages.get(name);
    }

    /** Adds an image entry, e.g. "icons/menu/navigation-drawer-image" with PNG bytes. */
    public synchronized void putImage(String key, byte[] png) {
        images.put(key, png.clone());
        touch();
    }

    synchronized long getChanged() {
        return changed;
    }

    private void touch() {
        changed = Math.max(changed + 1, System.currentTimeMillis());
    }

    /**
     * The manifest's entries as they stand now: key to content.
     */
    synchronized Map<String, Entry> entries() {
        Map<String, Entry> entries = new LinkedHashMap<>();
        entries.put("config", Entry.json(config.toString()));
        entries.put("menu", Entry.json(menu.toString()));
        if (imprint != null) {
            entries.put("impress", new Entry(ContentReply.HTML, imprint.getBytes(StandardCharsets.UTF_8)));
        }
        JsonObject notes = new JsonObject();
        for (Map.Entry<Integer, String> note : updateInfo.entrySet()) {
            notes.addProperty(String.valueOf(note.getKey()), note.getValue());
        }
        entries.put("updateinfo", Entry.json(notes.toString()));
        entries.put("maps", Entry.json(transit.planList().toString()));
        for (Map.Entry<String, byte[]> image : images.entrySet()) {
            entries.put(image.getKey(), new Entry("image/png", image.getValue()));
        }
        return entries;
    }

    /** One entry: its content type and bytes. */
    static final class Entry {
        final String contentType;
        final byte[] body;

        Entry(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        static Entry json(String json) {
            return new Entry(ContentReply.JSON, json.getBytes(StandardCharsets.UTF_8));
        }
    }
}
