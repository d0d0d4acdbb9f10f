/*
 * One setter through which the selected zones are pushed into a subproduct field type.
 */
package de.rendavia.mticket.view.viewtypes;

import de.rendavia.mticket.view.FormField;

/**
 * A subproduct field type that takes the zones chosen in the product's "zones" field.
 */
public interface ZonesViewType {

    void setZoneSelection(FormField.ZoneSelection zoneSelection);
}
