/*
 * Re-evaluates visibility on every isActive call. It looks up the named field in the same block
 * and tests that field's current value with find, so an unanchored pattern matches anywhere in the
 * value. A field with no block, or a name that is not found, is tested against the empty string.
 */
package de.rendavia.mticket.view.viewtypes.content;

import de.rendavia.mticket.view.FieldBlock;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.regex.Pattern;

/**
 * visible_if "condition": the field is shown while the value of another field of its block
 * matches the pattern.
 */
public class ConditionalContent extends ContentBinding {

    private final Pattern pattern;
    private final String field;

    public ConditionalContent(FieldViewType viewType, Pattern pattern, String field) {
        super(viewType);
        this.pattern = pattern;
        this.field = field;
    }

    /**
     * A missing other field or an empty value counts as the empty string.
     */
    @Override
    public boolean isActive() {
        FieldBlock form = getViewType().getFormField().getForm();
        FormField other = form != null ? form.findField(field) : null;
        String value = other != null ? other.getViewType().getValue() : null;
        // Example: the pattern "^$" keeps the field shown while the other field is empty or
        // missing, and "a" shows it for any value that contains an a.
        return pattern.matcher(value != null ? value : "").find();
    }
}
