/*
 * Mutable holder for a log request outcome: the messages it carried and the HTTP status. Both stay
 * null until they are set through the setters.
 */
package de.rendavia.mticket.model.log;

import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

/**
 * Result of a log request: the messages it carried and the HTTP status it got, if any.
 */
public class LogResult {

    private List<LogMessage> logs;
    private HttpResponseStatus status;

    public LogResult() {
    }

    public void setLogs(List<LogMessage> logs) {
        this.logs = logs;
    }

    public void setStatus(HttpResponseStatus status) {
        this.status = status;
    }
}
