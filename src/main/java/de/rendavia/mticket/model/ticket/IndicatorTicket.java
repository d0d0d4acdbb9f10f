/*
 * Holds the Gson-read settings of an animated dot-row header column: how many frames there are,
 * how long each lasts, whether the run reverses at the ends, and the size and colour of the active
 * and inactive dots. No field has an initializer, so a member absent from the JSON leaves 0, false
 * or null.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Header column showing a row of dots, one of which is active and moves on every frame.
 */
public class IndicatorTicket extends TicketHeaderColumn {

    /**
     * Number of frames in one run of the animation; 0 when the JSON leaves it out.
     */
    @SerializedName("frame_count")
    private int frameCount;

    /**
     * Seconds each frame stays on screen, as a float so fractions such as 0.25 are allowed.
     */
    @SerializedName("frame_interval_seconds")
    private float frameIntervalSeconds;

    @SerializedName("ping_pong")
    private boolean pingPong;

    /**
     * Width in dp of the slot of one dot.
     */
    @SerializedName("dot_spacing")
    private int dotSpacing;

    @SerializedName("active_dot_size")
    private int activeDotSize;

    @SerializedName("inactive_dot_size")
    private int inactiveDotSize;

    @SerializedName("active_color")
    private String activeColor;

    @SerializedName("inactive_color")
    private String inactiveColor;

    public int getFrameCount() {
        return frameCount;
    }

    public float getFrameIntervalSeconds() {
        return frameIntervalSeconds;
    }

    public boolean isPingPong() {
        return pingPong;
    }

    public int getDotSpacing() {
        return dotSpacing;
    }

    public int getActiveDotSize() {
        return activeDotSize;
    }

    public int getInactiveDotSize() {
        return inactiveDotSize;
    }

    public String getActiveColor() {
        return activeColor;
    }

    public String getInactiveColor() {
        return inactiveColor;
    }
}
