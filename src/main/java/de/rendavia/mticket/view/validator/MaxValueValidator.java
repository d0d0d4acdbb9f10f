/*
 * Rejects whole-number field values above an inclusive maximum.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

public class MaxValueValidator extends Validator {
   private final int maxValue;

   public MaxValueValidator(FieldViewType view, String message, int maxValue) {
      super(view, message);
      this.maxValue = maxValue;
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
            // Text that is not a plain int, such as "3.5" or a number past the int range, fails
            // rather than passes.
            value = Integer.valueOf(text);
         } catch (NumberFormatException e) {
            return false;
         }

         // With maxValue 10, "10" passes and "11" fails.
         return value <= this.maxValue;
      }
   }
}
