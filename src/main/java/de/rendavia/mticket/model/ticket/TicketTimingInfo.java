/*
 * Holds the default text and the threshold-to-format map of a time-dependent text column. The map
 * keys are strings, so callers must parse them into seconds, and both fields are null when the
 * JSON omits them.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Text column whose text depends on a running time. The keys of the text schemata are thresholds
 * in whole seconds, their values format strings with the placeholders %d%, %H%, %m% and %s% (or
 * their two-digit forms %dd%, %HH%, %mm%, %ss%). The default text is used beyond the last
 * threshold.
 */
public abstract class TicketTimingInfo extends TicketHeaderTextContent {

    @SerializedName("default_text")
    private String defaultText;

    @SerializedName("text_schemata")
    private Map<String, String> textSchemata;

    public String getDefaultText() {
        return defaultText;
    }

    public Map<String, String> getTextSchemata() {
        return textSchemata;
    }
}
