/*
 * Gson model of one message button, filled by field name. Text and action have setters, so a
 * button can also be built in code, while link is only read from JSON.
 */
package de.rendavia.mticket.model.manifest;

/**
 * Button of a manifest message: its text, its action ("cancel", "never-show-again", "web",
 * "store") and the link the link actions open.
 */
public class ActionEntry {

    private String text;
    private String action;
    private String link;

    public ActionEntry() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLink() {
        return link;
    }
}
