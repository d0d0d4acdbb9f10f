/*
 * Holds a date field to a fixed bound given at construction, with kind choosing whether the bound
 * is a lower or an upper limit.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.Date;

public class FixedDateValidator extends DateValidator {
   private String kind;

   public FixedDateValidator(FieldViewType view, String kind, String message, Date date) {
      super(view, message, date);
      this.kind = kind;
   }

   @Override
   protected boolean checkDate(Date value) {
      // Times are compared in milliseconds and equal times pass. For min_date a value before the
      // bound fails, for max_date a value after it fails, and any other kind accepts every date.
      if ("min_date".equals(this.kind)) {
         if (this.getDate().getTime() > value.getTime()) {
            return false;
         }
      } else if ("max_date".equals(this.kind) && this.getDate().getTime() < value.getTime()) {
         return false;
      }

      return true;
   }

   @Override
   public boolean isMaxBound() {
      return "max_date".equals(this.kind);
   }

   @Override
   public boolean isMinBound() {
      return "min_date".equals(this.kind);
   }
}
