/*
 * Runs a field's validators in order and keeps the message of the first one that fails, with
 * helpers to look validators up by class and to sort date bounds. Call reset before a new round,
 * then validate, then formatMessage to read the message with the field's value filled in.
 */
package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ValidatorList extends ArrayList<Validator> {
   private String message;

   public void reset() {
      this.message = null;

      for(int index = 0; index < this.size(); ++index) {
         this.get(index).setFailed(false);
      }

   }

   /**
    * The %value% placeholder is replaced in the stored message itself, so later calls return the
    * already filled text until reset or the next failure replaces it.
    */
   public String formatMessage(FieldViewType view) {
      if (this.message != null && this.message.contains("%value%")) {
         String text = view.getValue(true);
         String value = text;
         if (text == null) {
            value = "";
         }

         this.message = this.message.replace("%value%", value);
      }

      return this.message;
   }

   /**
    * isAssignableFrom also matches subclasses, so asking for DateValidator returns both fixed and
    * relative ones.
    */
   public <T extends Validator> List<T> findByType(Class<T> type) {
      ArrayList<T> result = new ArrayList<>();

      for(int index = 0; index < this.size(); ++index) {
         Validator validator = this.get(index);
         LogCat.v("ValidatorList", "valiClass =" + validator.getClass());
         if (type.isAssignableFrom(validator.getClass())) {
            result.add(type.cast(validator));
            LogCat.i("ValidatorList", "isInstance = true");
         }
      }

      return result;
   }

   /**
    * Unlike findByType, only the exact class matches; the result is -1 if none does.
    */
   public int indexOfType(Class<? extends Validator> type) {
      for(int index = 0; index < this.size(); ++index) {
         if (this.get(index).getClass().equals(type)) {
            return index;
         }
      }

      return -1;
   }

   public boolean validate(FieldViewType view, boolean formatted) {
      for(int index = 0; index < this.size(); ++index) {
         Validator validator = this.get(index);
         // Validation stops at the first failure, so later validators are not run and keep their
         // failed flags from before.
         if (!validator.validate(view, formatted)) {
            this.message = validator.getMessage();
            return false;
         }
      }

      return true;
   }

   /**
    * Keeps only the min bounds or only the max bounds, as chosen, and sorts them by bound date,
    * earliest first.
    */
   public static List<DateValidator> filterDateValidators(List<DateValidator> validators, boolean minBounds) {
      ArrayList<DateValidator> result = new ArrayList<>(validators.size());
      Iterator<DateValidator> iterator = validators.iterator();

      while(iterator.hasNext()) {
         DateValidator validator = iterator.next();
         if (minBounds && validator.isMinBound()) {
            result.add(validator);
         }

         if (!minBounds && validator.isMaxBound()) {
            result.add(validator);
         }
      }

      Collections.sort(result, new DateValidatorComparator());
      return result;
   }
}
