/*
 * Base for the field validators. Subclasses supply check, and the final validate wraps it to
 * record a failed flag alongside the message to show.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

public abstract class Validator {
   private boolean failed = false;
   private String message;
   private final FieldViewType view;

   public Validator(FieldViewType view, String message) {
      this((String)null, view, message);
   }

   /**
    * type is accepted but not stored; only the view and the message are kept.
    */
   public Validator(String type, FieldViewType view, String message) {
      this.view = view;
      this.message = message;
   }

   public abstract boolean check(FieldViewType view, boolean formatted);

   public String getMessage() {
      return this.message;
   }

   public FieldViewType getView() {
      return this.view;
   }

   public boolean isFailed() {
      return this.failed;
   }

   public void setFailed(boolean failed) {
      this.failed = failed;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   /**
    * The flag is cleared before each check, so it reflects only the latest call; formatted tells
    * check which form of the value to test.
    */
   public final boolean validate(FieldViewType view, boolean formatted) {
      this.failed = false;
      if (!this.check(view, formatted)) {
         this.failed = true;
         return false;
      } else {
         return true;
      }
   }
}
