/*
 * Checks a field's visibility condition type and its parameters. isHidden and isOnDemand both go
 * through isValidCondition first, so a field whose condition is incomplete or unknown counts as
 * neither hidden nor on demand.
 */
package de.rendavia.mticket.modelutils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.model.product.ProductField;

/**
 * Rules for the visibility condition ("visible_if") of a field, the same VisibleIfDeserializer
 * reads: "always", "never", "on_demand", or "condition" with a "pattern" and the "field" it is
 * matched against.
 */
public class ProductBlockConditionUtils {

    /**
     * True when the field has a condition of a known type that is complete: a "condition" needs
     * both pattern and field.
     */
    public static boolean isValidCondition(ProductField field) {
        String type = field.getCondition();
        // Switching on a null String throws, so a missing type is answered before the switch.
        if (type == null) {
            return false;
        }
        switch (type) {
            case "always":
            case "never":
            case "on_demand":
                return true;
            case "condition":
                JsonObject visibleIf = field.getVisibleIf();
                return isString(visibleIf.get("pattern")) && isString(visibleIf.get("field"));
            default:
                return false;
        }
    }

    /**
     * True when the field is never shown.
     */
    public static boolean isHidden(ProductField field) {
        // Example: condition "never" gives true, while "condition" with a pattern and a field
        // gives false.
        return isValidCondition(field) && "never".equals(field.getCondition());
    }

    /**
     * True when the field is shown only on demand.
     */
    public static boolean isOnDemand(ProductField field) {
        return isValidCondition(field) && "on_demand".equals(field.getCondition());
    }

    /**
     * A pattern or field given as a number, an object or JSON null fails this check; only a JSON
     * string passes.
     */
    private static boolean isString(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }
}
