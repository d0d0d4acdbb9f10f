package app.galtador.stub.content;

import java.io.IOException;

/**
 * STAND-IN for the app's content server, which can't be had here: one endpoint group of
 * {@link StubContentServer}. A handler claims the paths below its prefix and computes each answer
 * from the request and the server's {@link StubContentState}.
 */
public interface ContentHandler {

    /** The path prefix this handler answers, e.g. "/manifest". */
    String prefix();

    ContentReply handle(ContentCall call, StubContentState state) throws IOException;
}
