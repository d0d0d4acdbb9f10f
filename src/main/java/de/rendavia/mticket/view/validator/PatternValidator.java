/*
 * Checks field text against a regular expression that must match the whole text, not just part of
 * it.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.regex.Pattern;

public class PatternValidator extends Validator {
   private Pattern pattern;

   public PatternValidator(FieldViewType view, String message, Pattern pattern) {
      super(view, message);
      this.pattern = pattern;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      String text = view.getValue(formatted);
      // Null or empty text passes, so the pattern is only applied to text that is present.
      return text != null && text.length() != 0 && !this.pattern.matcher(text).matches() ? false : true;
   }
}
