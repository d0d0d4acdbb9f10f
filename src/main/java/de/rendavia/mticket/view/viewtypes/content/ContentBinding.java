/*
 * Base rule that is always active. Subclasses override isActive and use getViewType to reach their
 * own field and, through it, the block that holds it.
 */
package de.rendavia.mticket.view.viewtypes.content;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

/**
 * The visibility rule of one field (its "visible_if"): the field is shown while the rule is
 * active.
 */
public class ContentBinding {

    private final FieldViewType viewType;

    public ContentBinding(FieldViewType viewType) {
        this.viewType = viewType;
    }

    public FieldViewType getViewType() {
        return viewType;
    }

    public boolean isActive() {
        return true;
    }
}
