/*
 * Rejects non-empty field text shorter than a set number of characters.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

public class MinLengthValidator extends Validator {
   private final int minLength;

   public MinLengthValidator(FieldViewType view, String message, int minLength) {
      super(view, message);
      this.minLength = minLength;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      // A negative limit is logged, and the check then accepts everything; a limit of zero is
      // allowed and never fails.
      if (this.minLength < 0) {
         LogCat.e("MinLengthValidator", "MinLengthValidator has a invalid min length \"" + this.minLength + "\". The value should be 0 or greater.");
         return true;
      } else {
         String text = view.getValue(formatted);
         // Null or empty text passes, so with a limit of 3 only texts of 1 or 2 chars fail.
         return text != null && text.length() != 0 && this.minLength > text.length() ? false : true;
      }
   }
}
