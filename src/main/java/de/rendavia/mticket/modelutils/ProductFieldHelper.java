/*
 * Decides from a field's validator list whether a value is required.
 */
package de.rendavia.mticket.modelutils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.model.product.ProductField;

public class ProductFieldHelper {

    /**
     * A field is required when one of its validators has the type "required" (see
     * ValidatorParser).
     */
    public static boolean isRequired(ProductField field) {
        if (field.getValidators() == null) {
            return false;
        }
        for (JsonElement validator : field.getValidators()) {
            // Entries that are not objects, or whose type is missing or not a primitive, are
            // skipped, and the first "required" entry ends the search. A numeric type such as 1
            // reads as "1" and does not match.
            if (validator.isJsonObject()) {
                JsonObject object = validator.getAsJsonObject();
                if (object.has("type") && object.get("type").isJsonPrimitive()
                        && "required".equals(object.get("type").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
