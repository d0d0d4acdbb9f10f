/*
 * Overrides isActive to return false in every case, so this rule hides the field whatever the
 * other fields hold.
 */
package de.rendavia.mticket.view.viewtypes.content;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

/**
 * visible_if "never": the field is never shown, but its value is still sent.
 */
public class NeverVisibleContent extends ContentBinding {

    public NeverVisibleContent(FieldViewType viewType) {
        super(viewType);
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
