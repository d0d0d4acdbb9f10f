/*
 * Passes only when the field is not empty, leaving it to the field itself, with the given
 * formatted flag, to decide what counts as empty.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

public class NegatedValidator extends Validator {
   public NegatedValidator(FieldViewType view, String message) {
      super(view, message);
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      return !view.isEmpty(formatted);
   }
}
