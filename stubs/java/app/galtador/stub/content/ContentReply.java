package app.galtador.stub.content;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the app's content server, which can't be had here: one answer of
 * {@link StubContentServer} (status, content type, body).
 */
public final class ContentReply {

    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";

    public final int status;
    public final String contentType;
    public final byte[] body;

    public ContentReply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static ContentReply json(JsonElement body) {
        return new ContentReply(200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static ContentReply html(String html) {
        return new ContentReply(200, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    public static ContentReply notFound(String what) {
        return new ContentReply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }
}
