/*
 * Wraps a list of PriceError entries; hasErrors is true only when that list exists and holds at
 * least one entry.
 */
package de.rendavia.mticket.model.linkexternal;

import de.rendavia.mticket.model.price.PriceError;

import java.util.List;

public class ExternalLinkErrors {

    private List<PriceError> errors;

    public List<PriceError> getErrors() {
        return this.errors;
    }

    public boolean hasErrors() {
        return this.errors != null && this.errors.size() > 0;
    }
}
