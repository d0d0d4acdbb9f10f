/*
 * Holds a fixed-area header: the regular areas, the not-yet-valid option and the invalid fallback,
 * each a TicketHeader3 that may be null, plus the row height and the compact flag. The state
 * classes choose which set applies; ValidState, for example, returns getHeader unchanged.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header with five fixed areas. While the ticket is not yet valid the header option, while it is
 * invalid the fallback header, replaces the areas it sets.
 */
public class TicketStateId extends TicketHeader {

    private TicketHeader3 header;

    @SerializedName("header_option")
    private TicketHeader3 headerOption;

    @SerializedName("fallback_header")
    private TicketHeader3 fallbackHeader;

    /**
     * Row height in dp.
     */
    private int height;

    /**
     * A compact header leaves the ticket pages below it unmoved.
     */
    private boolean compact;

    public TicketHeader3 getHeader() {
        return header;
    }

    public TicketHeader3 getHeaderOption() {
        return headerOption;
    }

    public TicketHeader3 getFallbackHeader() {
        return fallbackHeader;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCompact() {
        return compact;
    }
}
