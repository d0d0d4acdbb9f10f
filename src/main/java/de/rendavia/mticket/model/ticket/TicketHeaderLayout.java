/*
 * Holds one state's header layout: a background column and a list of rows, each row with its
 * height, its own background and its columns. The primary and secondary accessors are aliases of
 * background and rows. Their setters are the only way to change a layout after Gson has built it.
 */
package de.rendavia.mticket.model.ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout of a {@link TicketHeader2} for one state: the primary part is the background, the
 * secondary part the rows.
 */
public class TicketHeaderLayout {

    private TicketHeaderColumn background;

    /**
     * Has no initializer, so rows is null when the JSON omits it, unlike Row.columns, which starts
     * empty.
     */
    private List<Row> rows;

    public TicketHeaderColumn getBackground() {
        return background;
    }

    public List<Row> getRows() {
        return rows;
    }

    public TicketHeaderColumn getPrimary() {
        return background;
    }

    public void setPrimary(final TicketHeaderColumn primary) {
        this.background = primary;
    }

    public List<Row> getSecondary() {
        return rows;
    }

    public void setSecondary(final List<Row> secondary) {
        this.rows = secondary;
    }

    /**
     * One row of the header: a fixed height in dp, an optional background and its columns.
     */
    public static class Row {

        private int height;

        private TicketHeaderColumn background;

        /**
         * Starts empty and stays so when the JSON omits columns; an explicit JSON null still
         * replaces it with null.
         */
        private List<TicketHeaderColumn> columns = new ArrayList<>();

        public int getHeight() {
            return height;
        }

        public TicketHeaderColumn getBackground() {
            return background;
        }

        public List<TicketHeaderColumn> getColumns() {
            return columns;
        }
    }
}
