package app.galtador.stub.content;

/**
 * STAND-IN for the app's content server, which can't be had here: GET /pages/&lt;name&gt; answers
 * a web page the menu links to.
 */
final class PageHandler implements ContentHandler {

    @Override
    public String prefix() {
        return "/pages";
    }

    @Override
    public ContentReply handle(ContentCall call, StubContentState state) {
        String name = call.rest(prefix());
        String page = state.getPage(name);
        return (page != null) ? ContentReply.html(page) : ContentReply.notFound(name);
    }
}
