package app.galtador.stub.content;

/**
 * STAND-IN for the app's content server, which can't be had here: GET /content/&lt;key&gt;
 * answers one manifest entry (configuration, menu, imprint, update notes, images) as it stands
 * now.
 */
final class EntryHandler implements ContentHandler {

    @Override
    public String prefix() {
        return "/content";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        String key = call.rest(prefix());
        StubContentState.Entry entry = state.entries().get(key);
        if (entry == null) {
            return ContentReply.notFound(key);
        }
        return new ContentReply(200, entry.contentType, entry.body);
    }
}
