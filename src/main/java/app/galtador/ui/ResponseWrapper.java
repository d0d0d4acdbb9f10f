/*
 * Immutable pair of a request's parsed result and its BaseHttpResponse; RequestExecutor builds one
 * per finished request, with a null result when the request failed.
 */
package app.galtador.ui;

import de.rendavia.mticket.request.BaseHttpResponse;

/**
 * Outcome of one request run by a RequestExecutor: the parsed result, or null when the request
 * failed or gave no body, together with the response whose status tells which.
 */
public class ResponseWrapper<T>
{
    private final T result;
    private final BaseHttpResponse response;

    public ResponseWrapper(T result, BaseHttpResponse response)
    {
        this.result = result;
        this.response = response;
    }

    public T getResult()
    {
        return result;
    }

    public BaseHttpResponse getResponse()
    {
        return response;
    }
}
