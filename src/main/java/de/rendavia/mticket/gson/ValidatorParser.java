/*
 * Turns a JSON array of validator definitions into Validator objects for one field view type. Each
 * element must be a JSON object whose "type" string selects the validator class and whose other
 * keys supply that validator's parameters. Entries whose type is JSON null are skipped. An unknown
 * type or an unparseable date aborts the whole parse with a JsonParseException.
 */
package de.rendavia.mticket.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.helper.PatternHelper;
import de.rendavia.mticket.view.validator.DateValidator;
import de.rendavia.mticket.view.validator.FieldEqualsValidator;
import de.rendavia.mticket.view.validator.FieldPatternValidator;
import de.rendavia.mticket.view.validator.FixedDateValidator;
import de.rendavia.mticket.view.validator.MaxLengthValidator;
import de.rendavia.mticket.view.validator.MaxValueValidator;
import de.rendavia.mticket.view.validator.MinLengthValidator;
import de.rendavia.mticket.view.validator.MinValueValidator;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.validator.PatternValidator;
import de.rendavia.mticket.view.validator.RelativeDateValidator;
import de.rendavia.mticket.view.validator.RequiredForOthersValidator;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.viewtypes.FieldViewType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ValidatorParser class for creating validators from their JSON definitions
 *
 */
public class ValidatorParser {

	/**
	 * Returns the validators in the array's order, and an empty list for an empty array; an
	 * element that is not a JSON object makes getAsJsonObject throw.
	 */
	public static List<Validator> parseValidators(FieldViewType viewType, JsonArray validatorsArray) {
		List<Validator> validators = new ArrayList<>(validatorsArray.size());
		Iterator<JsonElement> validatorsIterator = validatorsArray.iterator();
		while (validatorsIterator.hasNext()) {
			JsonObject validator = validatorsIterator.next().getAsJsonObject();
			try {
				String type = null;
				// Entries that GsonProvider.isJsonNull reports as null keep type null and are
				// skipped by the check below without producing a validator.
				if (!GsonProvider.isJsonNull(validator.get("type"))) {
					type = validator.get("type").getAsString();
				}
				if (type != null) {
					// Every recognised type needs a message; JsonObject.get returns null for an
					// absent key, so a missing message throws NullPointerException, which this
					// method does not catch.
					String message = validator.get("message").getAsString();
					Validator result;
					// Each branch reads only the keys its type needs, e.g.
					// {"type":"min_length","min_length":3,"message":"..."} yields a
					// MinLengthValidator with a minimum of 3.
					if ("required".equals(type)) {
						result = new NegatedValidator(viewType, message);
					} else if ("required_for_others".equals(type)) {
						result = new RequiredForOthersValidator(viewType, message);
					} else if ("required_if".equals(type)) {
						String pattern = validator.get("pattern").getAsString();
						String field = validator.get("field").getAsString();
						result = new FieldPatternValidator(viewType, message, PatternHelper.compile(pattern), field);
					} else if ("regexp".equals(type)) {
						String pattern = validator.get("pattern").getAsString();
						result = new PatternValidator(viewType, message, PatternHelper.compile(pattern));
					} else if ("min_length".equals(type)) {
						int minLength = validator.get("min_length").getAsInt();
						result = new MinLengthValidator(viewType, message, minLength);
					} else if ("max_length".equals(type)) {
						int maxLength = validator.get("max_length").getAsInt();
						result = new MaxLengthValidator(viewType, message, maxLength);
					} else if ("min".equals(type)) {
						int minValue = validator.get("min").getAsInt();
						result = new MinValueValidator(viewType, message, minValue);
					} else if ("max".equals(type)) {
						int maxValue = validator.get("max").getAsInt();
						result = new MaxValueValidator(viewType, message, maxValue);
					} else if ("min_date".equals(type)) {
						// Both date types reuse the "min" and "max" keys as date strings parsed by
						// DateValidator.dateFormat, and share FixedDateValidator, which also
						// receives the type string.
						String minDateStr = validator.get("min").getAsString();
						Date minDate = DateValidator.dateFormat.parse(minDateStr);
						result = new FixedDateValidator(viewType, type, message, minDate);
					} else if ("max_date".equals(type)) {
						String maxDateStr = validator.get("max").getAsString();
						Date maxDate = DateValidator.dateFormat.parse(maxDateStr);
						result = new FixedDateValidator(viewType, type, message, maxDate);
					} else if ("min_relative_date".equals(type)) {
						// Relative date types read an integer from "min_relative" or
						// "max_relative" and share RelativeDateValidator, again given the type
						// string.
						int relDate = validator.get("min_relative").getAsInt();
						result = new RelativeDateValidator(viewType, type, message, relDate);
					} else if ("max_relative_date".equals(type)) {
						int maxRelativeDays = validator.get("max_relative").getAsInt();
						result = new RelativeDateValidator(viewType, type, message, maxRelativeDays);
					} else if ("equal_to_field".equals(type)) {
						String field = validator.get("field").getAsString();
						result = new FieldEqualsValidator(viewType, message, field);
					} else {
						// Unknown types are not skipped: this exception ends parsing of the whole
						// array.
						throw new JsonParseException("unknown Validator type: " + type);
					}
					validators.add(result);
				}
			} catch (ParseException e) {
				// Wraps the checked ParseException from date parsing into Gson's unchecked
				// JsonParseException.
				throw new JsonParseException(e);
			}
		}
		return validators;
	}

}
