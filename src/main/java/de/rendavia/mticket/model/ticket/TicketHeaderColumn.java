/*
 * Holds what every header column shares: the type name, a width weight and four margins. All are
 * read by Gson and stay at 0 or null when absent.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * One column of a ticket header, read from the ticket template. The JSON member "type" names the
 * concrete content class; TicketHeaderColumnAdapter picks the class from it.
 */
public abstract class TicketHeaderColumn {

    private String type;

    /**
     * Share of the row width in percent. The columns of one row should add up to 100.
     */
    private int weight;

    @SerializedName("margin_left")
    private int marginLeft;

    @SerializedName("margin_top")
    private int marginTop;

    @SerializedName("margin_right")
    private int marginRight;

    @SerializedName("margin_bottom")
    private int marginBottom;

    /**
     * getTypeName and getName both return the JSON type, not a display name.
     */
    public String getTypeName() {
        return type;
    }

    public String getName() {
        return type;
    }

    /**
     * With two columns weighted 25 and 75, the first gets a quarter of the row width and the
     * second three quarters.
     */
    public int getWeight() {
        return weight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }
}
