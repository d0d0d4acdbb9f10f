/*
 * Validates a field that may stay empty unless another field of the same form contains text
 * matching a pattern.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.regex.Pattern;

public class FieldPatternValidator extends Validator {
   Pattern pattern;
   private final String otherField;

   public FieldPatternValidator(FieldViewType view, String message, Pattern pattern, String otherField) {
      super(view, message);
      this.pattern = pattern;
      this.otherField = otherField;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      // A non-null value here passes at once; the pattern is only consulted when this field is
      // empty.
      if (view.getValue(formatted) != null) {
         return true;
      } else {
         // An unknown field name fails.
         FormField other = view.getFormField().getForm().findField(this.otherField);
         if (other != null) {
            String text = other.getViewType().getValue(formatted);
            String otherValue = text;
            if (text == null) {
               otherValue = "";
            }

            // find looks for the pattern anywhere in the other value, and a null value is searched
            // as empty. Any hit makes the empty field fail.
            return !this.pattern.matcher(otherValue).find();
         } else {
            return false;
         }
      }
   }
}
