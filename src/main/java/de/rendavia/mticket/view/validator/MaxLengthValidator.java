/*
 * Rejects field text longer than a set number of characters.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

public class MaxLengthValidator extends Validator {
   private final int maxLength;

   public MaxLengthValidator(FieldViewType view, String message, int maxLength) {
      super(view, message);
      this.maxLength = maxLength;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      // A limit of zero or below is logged, and the check then accepts everything.
      if (this.maxLength <= 0) {
         LogCat.e("MaxLengthValidator", "MaxLengthValidator has a invalid max length \"" + this.maxLength + "\". The value should be 1 or greater");
         return true;
      } else {
         String text = view.getValue(formatted);
         // Null text passes. Length counts UTF-16 chars, so with a limit of 5 a text of 5 passes
         // and one of 6 fails.
         return text != null && text.length() > this.maxLength ? false : true;
      }
   }
}
