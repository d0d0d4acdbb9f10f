/*
 * Holds the five columns of a fixed-area header: a background plus left, top, bottom and right
 * columns, each null when the JSON leaves it out. Gson fills it through the no-argument
 * constructor, while the five-argument constructor builds one directly in code.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Header with five fixed areas. The background column also gives the display state colour.
 */
public class TicketHeader3 {

    private TicketHeaderColumn background;

    private TicketHeaderColumn left;

    private TicketHeaderColumn top;

    private TicketHeaderColumn bottom;

    private TicketHeaderColumn right;

    public TicketHeader3() {
        super();
    }

    public TicketHeader3(final TicketHeaderColumn background, final TicketHeaderColumn left, final TicketHeaderColumn top,
            final TicketHeaderColumn bottom, final TicketHeaderColumn right) {
        this.background = background;
        this.left = left;
        this.top = top;
        this.bottom = bottom;
        this.right = right;
    }

    public TicketHeaderColumn getBackground() {
        return background;
    }

    /**
     * Alias of getBackground that returns the same column object.
     */
    public TicketHeaderColumn getDisplayState() {
        return background;
    }

    public TicketHeaderColumn getLeft() {
        return left;
    }

    public TicketHeaderColumn getTop() {
        return top;
    }

    public TicketHeaderColumn getBottom() {
        return bottom;
    }

    public TicketHeaderColumn getRight() {
        return right;
    }
}
