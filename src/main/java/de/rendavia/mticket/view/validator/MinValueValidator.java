/*
 * Rejects whole-number field values below an inclusive minimum.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

public class MinValueValidator extends Validator {
   private final int minValue;

   public MinValueValidator(FieldViewType view, String message, int minValue) {
      super(view, message);
      this.minValue = minValue;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      String text = view.getValue(formatted);
      // A null value passes.
      if (text == null) {
         return true;
      } else {
         int value;
         try {
            // Text that is not a plain int, such as "3.5" or a number past the int range, fails.
            value = Integer.valueOf(text);
         } catch (NumberFormatException e) {
            return false;
         }

         // With minValue 18, "18" passes and "17" fails.
         return value >= this.minValue;
      }
   }
}
