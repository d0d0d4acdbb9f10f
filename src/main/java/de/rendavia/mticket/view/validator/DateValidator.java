/*
 * Base for validators that bound a field's date. check turns the field text into a Date and hands
 * it to checkDate, which each subclass implements against the bound held in date. isMinBound and
 * isMaxBound tell callers which side of the range a subclass guards.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateValidator extends Validator {
   public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
   public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
   private final Date date;

   public DateValidator(FieldViewType view, String message, Date date) {
      super(view, message);
      this.date = date;
   }

   public Date getDate() {
      return this.date;
   }

   @Override
   public boolean check(FieldViewType view, boolean formatted) {
      String text = view.getValue(formatted);
      if (text == null) {
         return true;
      } else {
         Date parsed;
         try {
            // The date-time form is tried first; if it fails, the plain date form is tried, which
            // parses to midnight of that day.
            parsed = dateTimeFormat.parse(text);
         } catch (ParseException e) {
            try {
               parsed = dateFormat.parse(text);
            } catch (ParseException e1) {
               parsed = null;
            }
         }

         // Null text or text matching neither format passes; only a parsed date is held to the
         // bound.
         if (parsed == null) {
            return true;
         } else {
            return this.checkDate(parsed);
         }
      }
   }

   protected abstract boolean checkDate(Date value);

   public abstract boolean isMaxBound();

   public abstract boolean isMinBound();
}
