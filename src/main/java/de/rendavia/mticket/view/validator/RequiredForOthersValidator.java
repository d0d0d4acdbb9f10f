/*
 * Makes this field required while the form's switch holds a value.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.viewtypes.FieldViewType;
import de.rendavia.mticket.view.viewtypes.Validatable;

public class RequiredForOthersValidator extends Validator {
   public RequiredForOthersValidator(FieldViewType view, String message) {
      super(view, message);
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      // A formatted check always passes; only the raw value is tested.
      if (formatted) {
         return true;
      } else {
         // The switch and the emptiness test both go through the view this validator was built
         // with, not the view argument.
         Validatable toggle = this.getView().getFormField().getForm().getSwitch();
         if (toggle != null) {
            return toggle.hasValue() && this.getView().isEmpty(formatted) ? false : true;
         } else {
            // With no switch on the form, the problem is logged and the check passes.
            LogCat.e("RequiredForOthersValidator", "could not find switch");
            return true;
         }
      }
   }
}
