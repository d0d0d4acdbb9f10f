/*
 * Holds the state id that both header kinds share; getId and getStateId return the same value,
 * which is 0 when the JSON omits state_id.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header of a ticket template. A header with a "global" layout is a {@link TicketHeader2} (rows
 * of weighted columns), any other a {@link TicketStateId} (five fixed areas); TicketHeaderAdapter
 * picks the class.
 */
public abstract class TicketHeader {

    /**
     * Passed to BaseTicketMeta.getTicketState: a time limit in seconds, 0 for none.
     */
    @SerializedName("state_id")
    private int stateId;

    public int getStateId() {
        return stateId;
    }

    public int getId() {
        return stateId;
    }
}
