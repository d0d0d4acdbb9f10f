package app.galtador.stub.content;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * STAND-IN for the app's content server, which can't be had here: GET /manifest answers the
 * manifest the app's content manager reads: {"revision", "timestamp", "entries": {key: {"url",
 * "version"}}}. Entry URLs are relative to the manifest ("content/&lt;key&gt;"); an entry's
 * version is the hash of its current content, so a changed entry gets a new version.
 */
final class ManifestHandler implements ContentHandler {

    @Override
    public String prefix() {
        return "/manifest";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        JsonObject entries = new JsonObject();
        StringBuilder all = new StringBuilder();
        for (Map.Entry<String, StubContentState.Entry> entry : state.entries().entrySet()) {
            String version = hash(entry.getValue().body);
            JsonObject item = new JsonObject();
            item.addProperty("url", "content/" + entry.getKey());
            item.addProperty("version", version);
            entries.add(entry.getKey(), item);
            all.append(entry.getKey()).append('=').append(version).append(';');
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("revision", hash(all.toString().getBytes(StandardCharsets.UTF_8)));
        manifest.addProperty("timestamp", state.getChanged());
        manifest.add("entries", entries);
        return ContentReply.json(manifest);
    }

    static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
