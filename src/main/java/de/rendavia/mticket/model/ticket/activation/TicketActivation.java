/*
 * Gson-mapped activation data whose only content is an optional return-trip validity read from the
 * return_trip key.
 */
package de.rendavia.mticket.model.ticket.activation;

import com.google.gson.annotations.SerializedName;

public class TicketActivation {
    @SerializedName("return_trip")
    private ActivationValidity returnTrip;

    public boolean hasReturnTrip() {
        // False when the JSON had no return_trip object or it was null.
        return returnTrip != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof TicketActivation)) {
            return false;
        }

        TicketActivation that = (TicketActivation) o;

        return returnTrip != null ? returnTrip.equals(that.returnTrip) : that.returnTrip == null;
    }

    @Override
    public int hashCode() {
        return returnTrip != null ? returnTrip.hashCode() : 0;
    }

    public ActivationValidity getReturnTrip() {
        return returnTrip;
    }
}
