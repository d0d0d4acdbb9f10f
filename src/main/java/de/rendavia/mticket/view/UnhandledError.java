/*
 * Pairs a price error with the field view it belongs to, which may be null. It joins a list of
 * them into one message text with one line per error.
 */
package de.rendavia.mticket.view;

import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.List;

public class UnhandledError {
    private FieldViewType viewType;
    private PriceError error;

    public UnhandledError(final FieldViewType viewType,
                          final PriceError priceError) {
        this.viewType = viewType;
        this.error = priceError;
    }

    public static String joinErrorMessages(final List<UnhandledError> errors) {
        // An empty list returns early, which also keeps the trailing-newline trim below from
        // running on an empty builder.
        if (errors.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (UnhandledError error : errors) {
            FieldViewType viewType = error.viewType;
            if (viewType != null) {
                String label = viewType.getProductField().getLabel();
                if (StringHelper.hasText(label)) {
                    sb.append(label);
                    sb.append(": ");
                }
            }
            // For example, a labelled error "Zone" with message "missing" followed by an
            // unlabelled "Invalid" gives "Zone: missing\nInvalid" once the final newline is cut.
            sb.append(error.error.getMessage());
            sb.append("\n");
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UnhandledError{viewType=")
                .append(viewType)
                .append(" error=")
                .append(error)
                .append("}");
        return sb.toString();
    }
}
