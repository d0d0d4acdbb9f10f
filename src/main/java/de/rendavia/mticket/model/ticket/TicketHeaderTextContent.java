/*
 * Holds the look of a one-line text column: text, colour, size, bold and italic flags, alignment,
 * fade animation and border. Several getters come in pairs that return the same field, such as
 * getColor and getTextColor, or isBold and getBold.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header column showing a single line of styled text.
 */
public class TicketHeaderTextContent extends TicketHeaderColumn {

    private String text;

    /**
     * Text colour as a colour string, e.g. "#ffffff".
     */
    private String color;

    @SerializedName("text_size")
    private int textSize;

    private boolean bold;

    private boolean italic;

    /**
     * "left", "center" or "right".
     */
    private String alignment = "left";

    /**
     * Whether the text fades in and out.
     */
    private boolean animated;

    /**
     * Duration of one fade in seconds.
     */
    @SerializedName("animation_duration")
    private int animationDuration;

    @SerializedName("border_color")
    private String borderColor;

    /**
     * borderWidth is 0 and borderColor is null when the JSON omits them.
     */
    @SerializedName("border_width")
    private int borderWidth;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return color;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean getBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean getItalic() {
        return italic;
    }

    public String getAlignment() {
        return alignment;
    }

    public boolean getAnimated() {
        return animated;
    }

    /**
     * The field is an int, so only whole seconds can be given.
     */
    public int getAnimationDuration() {
        return animationDuration;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }
}
