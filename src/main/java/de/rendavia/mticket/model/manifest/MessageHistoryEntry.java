/*
 * Locally stored display record for one message. It has no JSON names or transient fields and is
 * plain mutable state, set field by field. Each shown or cancel date pairs with the session id
 * recorded at the same event, so a caller that sets one should also set the other.
 */
package de.rendavia.mticket.model.manifest;

import java.util.Date;

/**
 * Display history of one message (keyed by the message id): when and on which device it was last
 * shown and last closed, and whether it is never to be shown again.
 */
public class MessageHistoryEntry {

    private String id;
    private Date lastShownDate;
    /**
     * Recorded with lastShownDate.
     */
    private String lastShownSessionId;
    private Date lastCancelDate;
    /**
     * Recorded with lastCancelDate.
     */
    private String lastCancelSessionId;
    /**
     * Starts as false, so a new entry allows showing until it is set.
     */
    private boolean neverShowAgain;

    public MessageHistoryEntry() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getLastShownDate() {
        return lastShownDate;
    }

    public void setLastShownDate(Date lastShownDate) {
        this.lastShownDate = lastShownDate;
    }

    public String getLastShownSessionId() {
        return lastShownSessionId;
    }

    public void setLastShownSessionId(String lastShownSessionId) {
        this.lastShownSessionId = lastShownSessionId;
    }

    public Date getLastCancelDate() {
        return lastCancelDate;
    }

    public void setLastCancelDate(Date lastCancelDate) {
        this.lastCancelDate = lastCancelDate;
    }

    public String getLastCancelSessionId() {
        return lastCancelSessionId;
    }

    public void setLastCancelSessionId(String lastCancelSessionId) {
        this.lastCancelSessionId = lastCancelSessionId;
    }

    public boolean isNeverShowAgain() {
        return neverShowAgain;
    }

    public void setNeverShowAgain(boolean neverShowAgain) {
        this.neverShowAgain = neverShowAgain;
    }
}
