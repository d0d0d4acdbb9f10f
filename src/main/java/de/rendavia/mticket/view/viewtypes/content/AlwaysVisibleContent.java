/*
 * Overrides isActive to return true unconditionally, the same result the base ContentBinding
 * already gives.
 */
package de.rendavia.mticket.view.viewtypes.content;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

/**
 * visible_if "always": the field is always shown.
 */
public class AlwaysVisibleContent extends ContentBinding {

    public AlwaysVisibleContent(FieldViewType viewType) {
        super(viewType);
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
