/*
 * Bounds a date field relative to the current moment. The constructor shifts now by a number of
 * years to get the bound and fills the message's %min% or %max% placeholder with that date. kind
 * selects a lower or an upper bound, and checkDate compares parsed dates against it.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeDateValidator extends DateValidator {
   private String kind;

   public RelativeDateValidator(FieldViewType view, String kind, String message, int years) {
      super(view, resolveMessage(kind, message, years), computeDate(years));
      this.kind = kind;
   }

   private static Date computeDate(int years) {
      Calendar calendar = Calendar.getInstance();
      // With -18, the bound is this exact moment eighteen years ago.
      calendar.add(Calendar.YEAR, years);
      return calendar.getTime();
   }

   /**
    * Computes its own copy of the bound from a fresh Calendar, so it can differ from computeDate's
    * by the time between the two calls. The date is shown in the default locale's medium style,
    * and a kind that is neither bound leaves the message untouched.
    */
   private static String resolveMessage(String kind, String message, int years) {
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.YEAR, years);
      Date date = calendar.getTime();
      String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
      String result;
      if ("min_relative_date".equals(kind)) {
         result = message.replace("%min%", formattedDate);
      } else {
         result = message;
         if ("max_relative_date".equals(kind)) {
            result = message.replace("%max%", formattedDate);
         }
      }

      return result;
   }

   @Override
   protected boolean checkDate(Date value) {
      if ("min_relative_date".equals(this.kind)) {
         // The bound is compared from the start of its day, so a plain date on the same day, which
         // parses to 00:00, is accepted.
         if (DateSlider.startOfDay(this.getDate()).getTimeInMillis() > value.getTime()) {
            return false;
         }
      } else if ("max_relative_date".equals(this.kind) && this.getDate().getTime() < value.getTime()) {
         return false;
      }

      return true;
   }

   @Override
   public boolean isMaxBound() {
      return "max_relative_date".equals(this.kind);
   }

   @Override
   public boolean isMinBound() {
      return "min_relative_date".equals(this.kind);
   }
}
