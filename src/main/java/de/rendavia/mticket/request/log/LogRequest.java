/*
 * Posts a batch of log messages, wrapped as a "logs" array in a JSON object, to the active
 * backend's log URL without authentication. The base response and status checks are replaced by
 * no-ops, and parseResponse returns a LogResult carrying the sent messages and the HTTP status.
 */
package de.rendavia.mticket.request.log;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.log.LogResult;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.TickeosPostRequest;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;

/**
 * Request to submit log messages.
 *
 */
public class LogRequest extends TickeosPostRequest {

  /**
   * The messages that were sent, kept so the result can report which logs this request carried.
   */
  private List<LogMessage> logs;

  /**
   * Private so instances come from create, which builds the body from the same list it stores
   * here.
   */
  private LogRequest(final Context context, final URL url, final String postData, final List<LogMessage> logs) {
    super(context, url, postData);
    this.logs = logs;
  }

  public static LogRequest create(final Context context, List<LogMessage> logs) {
    // The list type token lets Gson serialize each element as a LogMessage.
    final Type type = new LogListTypeToken().getType();

    final JsonObject jsonObject = new JsonObject();
    // With two messages the body becomes {"logs":[{...},{...}]}; an empty list gives {"logs":[]}.
    jsonObject.add("logs", GsonProvider.getGson().toJsonTree(logs, type));

    URL url = BackendRegistry.getActiveBackend().getLogUrl();

    return new LogRequest(context, url, jsonObject.toString(), logs);
  }

  @Override
  protected void verifyResponse(final BaseHttpResponse response) {
    //no op
  }

  @Override
  protected void validateStatus(final BaseHttpResponse response) {
    //no op; the status is stored in parseResponse()
  }

  @Override
  protected Object parseResponse(final BaseHttpResponse response) {
    LogResult result = new LogResult();
    result.setLogs(logs);
    // When response is null the result still carries the logs but no status is set.
    if (response != null) {
      result.setStatus(response.getStatus());
    }
    return result;
  }

  @Override
  protected boolean needsAuthentication() {
    return false;
  }
}
