/*
 * Gson model of a contingent check answer; the count sits one level down, in the "info" object.
 */
package de.rendavia.mticket.model.contingent;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a contingent check: how many of the product are left.
 */
public class Contingent {

    @SerializedName("info")
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {

        @SerializedName("remaining_count")
        private int remainingCount;

        public int getRemainingCount() {
            return remainingCount;
        }
    }
}
