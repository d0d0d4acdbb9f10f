/*
 * Holds the settings of the sliding header image: direction, repeat behaviour, start edge and
 * speed. The initializers make horizontal and repeat the defaults, fromEnd starts false and
 * distanceDp starts at 0. Getters only read the values; nothing in this class changes them.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of a linear header animation: the image slides across the header.
 */
public class AnimationTicket {

    /**
     * "horizontal" or "vertical".
     */
    private String orientation = "horizontal";

    /**
     * "repeat" restarts at the start position, "repeat_mirrored" runs back with a mirrored image,
     * anything else runs back and forth.
     */
    @SerializedName("repeat_mode")
    private String repeatMode = "repeat";

    /**
     * Whether the image enters from the far edge.
     */
    @SerializedName("from_end")
    private boolean fromEnd;

    /**
     * Distance in dp the image moves per second.
     */
    @SerializedName("distance_dp")
    private int distanceDp;

    public String getOrientation() {
        return orientation;
    }

    public String getRepeatMode() {
        return repeatMode;
    }

    public boolean isFromEnd() {
        return fromEnd;
    }

    public int getDistanceDp() {
        return distanceDp;
    }
}
