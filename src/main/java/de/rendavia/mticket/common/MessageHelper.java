/*
 * Turns a ticket-related text into a log message and delivers it. createLogMessage attaches the
 * purchase id and the device parameters. sendLogMessage posts the message from the shared
 * AsyncTask thread pool and falls back to saveLogMessage when delivery fails. saveLogMessage
 * writes the message into the log table through LogStorage, on whatever thread calls it.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.LogParam;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.peer.LogStorage;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.log.LogRequest;

import java.util.Collections;

/**
 * Builds log messages about a ticket and hands them to the server's log endpoint or to the local
 * log store.
 */
public class MessageHelper {

    /**
     * @return a message with the text, the purchase id as parameter "ticket_id" and the device
     * parameters
     */
    public static LogMessage createLogMessage(String purchaseId, String message) {
        LogMessage logMessage = new LogMessage();
        logMessage.setMessage(message);
        logMessage.addParam(new LogParam("ticket_id", purchaseId));
        logMessage.addDeviceParams();
        return logMessage;
    }

    /**
     * Keeps the message in the local log store.
     */
    public static void saveLogMessage(Context context, LogMessage logMessage) {
        new LogStorage(DatabaseProvider.getInstance(context)).insert(logMessage);
    }

    /**
     * Sends the message to the server's log endpoint in the background. A message the server
     * doesn't take (no answer, or a status other than 200) is kept in the local log store.
     */
    public static void sendLogMessage(Context context, final LogMessage logMessage) {
        // The application context is captured so the background task does not hold on to an
        // activity that may be gone by the time it runs.
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                LogRequest request = null;
                try {
                    request = LogRequest.create(appContext, Collections.singletonList(logMessage));
                    // An exception from create, execute or getResponse leaves sent false, so the
                    // message still ends up in the local store.
                    request.execute();
                    BaseHttpResponse response = request.getResponse();
                    sent = response != null && response.getStatus().getStatusCode() == HttpResponseStatus.OK;
                } catch (Exception e) {
                    LogCat.stackTrace("MessageHelper", e);
                } finally {
                    // request stays null when create throws, so in that case there is nothing to
                    // disconnect.
                    if (request != null) {
                        request.disconnect();
                    }
                }
                if (!sent) {
                    saveLogMessage(appContext, logMessage);
                }
            }
        });
    }
}
