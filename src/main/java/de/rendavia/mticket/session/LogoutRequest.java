/*
 * Sends the server logout call and then clears the local session: on success, on a failure
 * response and on cancellation alike, it starts a SessionLogoutTask to wipe the session data.
 */
package de.rendavia.mticket.session;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.RequestCallback;
import de.rendavia.mticket.request.RequestTask;

import app.galtador.ui.AuthenticationHandler;
import app.galtador.ui.ResponseWrapper;

class LogoutRequest extends RequestTask {

    final Context context;

    LogoutRequest(AuthenticationHandler host, RequestCallback callback, Context context) {
        // The host and callback arguments are not kept; null is passed to the base class instead.
        super(null, null);
        this.context = context;
    }

    private void startLogoutTask() {
        // The thread-pool executor lets the cleanup run in parallel with other AsyncTasks rather
        // than queuing behind them on the default serial executor.
        new SessionLogoutTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSuccess(Object response) {
        LogCat.v("MobileShopSession", "LogoutRequest successful response=" + response);
        startLogoutTask();
    }

    @Override
    protected void onResponse(ResponseWrapper result) {
        LogCat.v("MobileShopSession", "LogoutRequest failed result=" + result);
        startLogoutTask();
    }

    @Override
    protected void onCancel() {
        LogCat.v("MobileShopSession", "LogoutRequest doAuth");
        startLogoutTask();
    }
}
