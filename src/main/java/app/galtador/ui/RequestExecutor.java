/*
 * Wraps one BaseHttpRequest in an AsyncTask. doInBackground runs it and folds every outcome into a
 * ResponseWrapper or null. onPostExecute turns null into onAuthRequired and anything else into
 * onResult.
 */
package app.galtador.ui;

import android.os.AsyncTask;

import de.rendavia.mticket.exception.MobileShopException;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.BaseHttpResponse;

/**
 * Runs one request in the background and hands the outcome to a ResultListener on the main
 * thread. Only the first request passed to execute is run.
 */
public class RequestExecutor<T> extends AsyncTask<BaseHttpRequest<T>, Void, ResponseWrapper<T>>
{
    /**
     * Receives the outcome of a RequestExecutor.
     */
    public interface ResultListener<T>
    {
        /**
         * The request was sent. The wrapper holds the parsed result (null on failure) and the
         * response; a failure before any reply arrived is a response built from the exception.
         */
        void onResult(ResponseWrapper<T> response);

        /**
         * The request was not sent because the authentication it needs could not be applied.
         */
        void onAuthRequired();
    }

    /**
     * Called on the main thread from onPostExecute, and never called when the task is cancelled.
     */
    private final ResultListener<T> listener;

    public RequestExecutor(ResultListener<T> listener)
    {
        this.listener = listener;
    }

    /**
     * Returns null when authentication could not be applied; onPostExecute reports that as
     * onAuthRequired.
     */
    @Override
    protected ResponseWrapper<T> doInBackground(BaseHttpRequest<T>... requests)
    {
        // At least one request must be passed; this line is outside the try, so a call with no
        // requests fails here.
        final BaseHttpRequest<T> request = requests[0];
        try
        {
            final T result = request.execute();
            return new ResponseWrapper<>(result, request.getResponse());
        }
        catch (MobileShopException e)
        {
            // Any MobileShopException from execute takes this path and reaches the listener as
            // onAuthRequired.
            return null;
        }
        catch (Exception e)
        {
            // Other failures still reach onResult, with a null result and a response built from
            // the exception.
            return new ResponseWrapper<>(null, new BaseHttpResponse(e));
        }
    }

    @Override
    protected void onPostExecute(ResponseWrapper<T> response)
    {
        if (response == null)
            listener.onAuthRequired();
        else
            listener.onResult(response);
    }
}
