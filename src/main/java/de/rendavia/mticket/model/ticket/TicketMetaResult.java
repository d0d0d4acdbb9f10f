/*
 * Holds a ticket response: its status, an optional message and the tickets keyed by purchase id.
 * Helpers test the status and pick the text to show.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer to a ticket request: a status text and the tickets by purchase id.
 */
public class TicketMetaResult {

    /**
     * "success" when the tickets were delivered, "error" when the server refused; the message
     * tells the user why.
     */
    @SerializedName("status")
    private String result;

    private String message;

    private Map<String, Ticket> tickets = new HashMap<>();

    /**
     * Compares starting from the literal, so a null status gives false; any status other than
     * success or error makes both isSuccess and hasError false.
     */
    public boolean isSuccess() {
        return "success".equals(result);
    }

    public boolean hasError() {
        return "error".equals(result);
    }

    /**
     * The server's message, or the status itself when there is none.
     */
    public String getStatus() {
        return message != null ? message : result;
    }

    public Map<String, Ticket> getTicketMetas() {
        return tickets;
    }

    /**
     * Returns a new list, so changing it leaves the map alone; its order follows the HashMap and
     * is not fixed.
     */
    public List<String> getTicketIds() {
        return new ArrayList<>(tickets.keySet());
    }
}
