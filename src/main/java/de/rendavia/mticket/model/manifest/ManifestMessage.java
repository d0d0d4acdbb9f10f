/*
 * Gson model of one message, filled by field name, with setters so a message can also be built or
 * changed in code. The history field is transient: Gson never reads or writes it, and it is null
 * until setHistory attaches the stored MessageHistoryEntry. Type and interval stay plain strings
 * that nothing in this class interprets.
 */
package de.rendavia.mticket.model.manifest;

import java.util.Date;
import java.util.List;

/**
 * A message of the message bundle: shown between from and to (either may be open), with up to
 * three action buttons and an optional cancel action. The display history is attached from the
 * local storage.
 */
public class ManifestMessage {

    private String id;
    /**
     * A null from or to leaves that side of the display window open.
     */
    private Date from;
    private Date to;
    private String type;
    private String interval;
    private String title;
    private String content;
    private List<ActionEntry> actions;
    /**
     * Read from the JSON key cancel_action and kept apart from the actions list.
     */
    private ActionEntry cancel_action;
    private transient MessageHistoryEntry history;

    public ManifestMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ActionEntry> getActions() {
        return actions;
    }

    public void setActions(List<ActionEntry> actions) {
        this.actions = actions;
    }

    /**
     * The buttons of the message dialog: the message's actions.
     */
    public List<ActionEntry> getButtons() {
        // Returns the same list object as getActions, so a change made through either shows in
        // both.
        return actions;
    }

    public ActionEntry getCancelAction() {
        return cancel_action;
    }

    public MessageHistoryEntry getHistoryEntry() {
        // Null until setHistory has been called.
        return history;
    }

    public void setHistory(MessageHistoryEntry history) {
        this.history = history;
    }
}
