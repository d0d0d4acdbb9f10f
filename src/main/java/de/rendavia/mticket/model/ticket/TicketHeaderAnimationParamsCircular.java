/*
 * Holds the turn duration and direction of a spinning image; when the JSON omits them, the
 * defaults of one second per turn and clockwise stay.
 */
package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of a circular header animation: the image turns around its centre.
 */
public class TicketHeaderAnimationParamsCircular {

    /**
     * Seconds for one full turn.
     */
    @SerializedName("round_duration")
    private float roundDuration = 1f;

    private boolean clockwise = true;

    public float getRoundDuration() {
        return roundDuration;
    }

    public boolean isClockwise() {
        return clockwise;
    }
}
