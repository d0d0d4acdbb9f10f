/*
 * fromInt reverses toInt by scanning values() and returns null for any unmatched int, -1 included.
 * The pager fragment turns a null tab read from the preferences into VALID.
 */
package de.rendavia.mticket.fragment.ticketlist;

/**
 * The tabs of the ticket list. Arguments, intents and the preferences store a tab as its int
 * value, where -1 stands for no tab.
 */
public enum TicketListTabId {
    /**
     * These ints are persisted, so changing one remaps saved tabs.
     */
    VALID(0),
    CREDIT(1),
    EXPIRED(2);

    private final int value;

    TicketListTabId(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * @return the tab stored as the given int, or null if no tab has that value
     */
    public static TicketListTabId fromInt(int value) {
        for (TicketListTabId tabId : values()) {
            if (tabId.value == value) {
                return tabId;
            }
        }
        return null;
    }
}
