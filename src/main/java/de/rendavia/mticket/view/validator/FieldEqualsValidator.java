/*
 * Checks that a field's value equals the value of another field of the same form, which is found
 * by name through the form.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

public class FieldEqualsValidator extends Validator {
   private final String otherField;

   public FieldEqualsValidator(FieldViewType view, String message, String otherField) {
      super(view, message);
      this.otherField = otherField;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      // An unknown field name makes the check fail.
      FormField other = view.getFormField().getForm().findField(this.otherField);
      if (other != null) {
         String text = view.getValue(formatted);
         String value = text;
         if (text == null) {
            value = "";
         }

         // The other field is always read unformatted, while this field uses the formatted flag
         // passed in. Null on either side counts as an empty string, so two empty fields match.
         text = other.getViewType().getValue(false);
         String otherValue = text;
         if (text == null) {
            otherValue = "";
         }

         return value.equals(otherValue);
      } else {
         return false;
      }
   }
}
