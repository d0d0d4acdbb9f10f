/*
 * Runs one BaseHttpRequest at a time on a RequestExecutor, an AsyncTask, and turns its result into
 * callbacks: onSuccess for data, onResponse for the raw wrapper, RequestCallback.onError for
 * failures and the AuthenticationHandler for 401s. The task field marks a running request and is
 * cleared, followed by onReset, when a result arrives, when authentication is demanded or when the
 * task is cancelled. Cancellation is permanent: later results are ignored and execute refuses to
 * start again.
 */
package de.rendavia.mticket.request;

import android.os.AsyncTask;

import de.rendavia.mticket.Cancelable;

import java.net.HttpURLConnection;

import app.galtador.ui.AuthenticationHandler;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

public abstract class RequestTask<T> implements Cancelable, RequestExecutor.ResultListener<T>
{
    private final AuthenticationHandler authHandler;
    private RequestExecutor<T> task;
    protected ResponseListener<T> listener = null;
    private RequestCallback callback = null;
    private boolean cancelled = false;

    public RequestTask(RequestCallback responseCallback)
    {
        this(null, responseCallback);
    }

    public RequestTask(final AuthenticationHandler authHandler, RequestCallback responseCallback)
    {
        this.authHandler = authHandler;
        this.callback = responseCallback;
    }

    public RequestTask(final AuthenticationHandler authHandler, ResponseListener<T> responseResolver, RequestCallback responseCallback)
    {
        this.authHandler = authHandler;
        this.listener = responseResolver;
        this.callback = responseCallback;
    }

    /**
     * Throws IllegalStateException while a request is still tracked or after cancel; task is
     * cleared only by a result, onAuthRequired or cancel, so the previous request must have
     * reported back before the next execute.
     */
    public RequestTask<T> execute(BaseHttpRequest<T> request)
    {
        if (task != null)
            throw new IllegalStateException("A request is already running");
        if (cancelled)
            throw new IllegalStateException("Task is cancelled");
        RequestExecutor<T> runnable = new RequestExecutor<>(this);
        runnable.execute(request);
        task = runnable;
        return this;
    }

    @Override
    public void cancel()
    {
        cancelled = true;
        AsyncTask<?, ?, ?> runnable = task;
        if (runnable != null)
        {
            // Interrupts the running executor; onReset runs only when a request was actually
            // tracked.
            runnable.cancel(true);
            task = null;
            onReset();
        }
    }

    @Override
    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean isRunning()
    {
        AsyncTask<?, ?, ?> runnable = task;
        return runnable != null && runnable.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Outcomes: 200 with a result calls onSuccess; 200 with a null result calls onResponse and
     * then reports UNKNOWN_ERROR to the callback; 204 calls onSuccess(null); any other code goes
     * to handleError and then onResponse.
     */
    @Override
    public final void onResult(ResponseWrapper<T> response)
    {
        if (cancelled)
            return;
        task = null;
        onReset();

        boolean success = false;
        final int code = response.getResponse().getStatus().getStatusCode();
        switch (code)
        {
            case HttpResponseStatus.OK:
                success = true;
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                break;
            default:
                handleError(response.getResponse());
                break;
        }
        if (success)
        {
            if (response.getResult() != null)
                onSuccess(response.getResult());
            else
            {
                onResponse(response);
                final RequestCallback callback = this.callback;
                if (callback != null)
                    callback.onError(new HttpResponseStatus(HttpResponseStatus.UNKNOWN_ERROR));
            }
        }
        else
        {
            if (response.getResponse().getStatus().getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
                onSuccess(null);
            else
                onResponse(response);
        }
    }

    protected abstract void onSuccess(T response);

    @Override
    public final void onAuthRequired()
    {
        // Ends the request without any error callback; subclasses see only onReset followed by
        // onCancel.
        if (cancelled)
            return;
        task = null;
        onReset();
        onCancel();
    }

    protected void handleError(BaseHttpResponse response)
    {
        // A 401 goes to the authentication handler when one was given, and then the callback is
        // not told; without a handler every error reaches callback.onError.
        if (authHandler != null && response.getStatus().getStatusCode() == HttpResponseStatus.UNAUTHORIZED)
        {
            authHandler.onUnauthorized();
        }
        else if (callback != null)
        {
            callback.onError(response.getStatus());
        }
    }

    protected void onCancel()
    {
    }

    protected void onResponse(ResponseWrapper<T> response)
    {
    }

    protected void onReset()
    {
    }
}
