/*
 * Orders DateValidator objects by their bound date, earliest first; any other object fails the
 * casts with a ClassCastException.
 */
package de.rendavia.mticket.view.validator;

import java.util.Comparator;

public class DateValidatorComparator implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      DateValidator firstValidator = (DateValidator)first;
      DateValidator secondValidator = (DateValidator)second;
      return firstValidator.getDate().compareTo(secondValidator.getDate());
   }
}
