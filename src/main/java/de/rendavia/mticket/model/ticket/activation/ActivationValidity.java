/*
 * Gson-mapped validity data for an activation: the text for a button, a duration, and the latest
 * possible validity end. Equality and hashing use only the button text and the duration.
 */
package de.rendavia.mticket.model.ticket.activation;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActivationValidity {
    @SerializedName("button_text")
    private String buttonText;
    private long duration;
    @SerializedName("max_validity_end")
    private Date maxValidityEnd;

    public String getButtonText() {
        return buttonText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ActivationValidity)) {
            return false;
        }

        ActivationValidity validity = (ActivationValidity) o;

        if (duration != validity.duration) {
            return false;
        }
        return buttonText != null ? buttonText.equals(validity.buttonText) : validity.buttonText == null;
    }

    @Override
    public int hashCode() {
        int result = buttonText != null ? buttonText.hashCode() : 0;
        // Folds the 64-bit duration into 32 bits by XORing its high and low halves, the same
        // scheme Long.hashCode uses.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    public long getDuration() {
        return duration;
    }

    public Date getMaxValidityEnd() {
        return maxValidityEnd;
    }
}
