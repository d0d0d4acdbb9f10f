/*
 * Reads one device contact from the Android contacts provider into a flat map of customer form
 * keys such as street, city, phone, email and birthday, plus the contact URI under CONTACT_URI.
 * fetchContactData runs a series of Data-table queries through queryContactData, each limited to
 * one MIME type and this contact. Each query uses an SQL boolean expression as its sort order so
 * the preferred row type comes first. The street line is split by parseStreetAddress and the
 * birthday reformatted by formatBirthday. The static helpers then take that map and push the photo
 * and a lone mobile number into form fields found through a FieldHandler.
 */
package de.rendavia.mticket;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.price.FieldDefinition;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.viewtypes.ProfileImageViewType;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ContactLoader {
    /**
     * Map key under which fetchContactData stores the contact URI string; the class-name prefix
     * keeps it apart from the plain field keys, and attachPhoto reads it back.
     */
    public static final String CONTACT_URI = ContactLoader.class.getName() + ".URI"; //$NON-NLS-1$
    /**
     * Identify the customer phone and mobile form fields that applyPhoneNumber looks up.
     */
    private static final FieldDefinition PHONE_KEY = new FieldIdentifier(null, "customer", "phone"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final FieldDefinition MOBILE_PHONE_KEY = new FieldIdentifier(null, "customer", "mobile_phone"); //$NON-NLS-1$ //$NON-NLS-2$

    private final ContentResolver contentResolver;
    /**
     * Last path segment of the contact URI, bound as the CONTACT_ID argument in every query.
     */
    private final String contactId;
    private final String contactUri;
    /**
     * Set by the postal query to true only when a second postal row follows the first; while true,
     * the company lookup is skipped. It is only reassigned when the postal query returns a row.
     */
    private boolean hasPostalAddress = false;

    public ContactLoader(final Uri contactUri, final Context context) {
        this.contentResolver = context.getContentResolver();
        this.contactId = contactUri.getLastPathSegment();
        this.contactUri = contactUri.toString();
    }

    /**
     * Builds a new map on each call. A key is put only when the provider returns a non-null value,
     * so absent data means a missing key rather than an empty string; street_number is the
     * exception and is always written once a street exists. Each cursor is closed in its own
     * finally block before the variable is reused.
     */
    public HashMap<String, String> fetchContactData() {
        final HashMap<String, String> destinationMap = new HashMap<String, String>();

        // Fetch the postal address (the sort order puts home addresses first)
        Cursor cursor = null;
        try {
            // The sort expression yields 0 for home rows and 1 for all others, and ascending order
            // is what lets moveToFirst land on the home address.
            cursor = queryContactData(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, new String[]{
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY }, null,
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE + " != " + ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
            if(cursor != null && cursor.moveToFirst()) {
                String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                if (street != null) {
                    parseStreetAddress(destinationMap, street);
                }

                String postalCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                if (postalCode != null) {
                    destinationMap.put("postal_code", postalCode);
                }

                String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                if (city != null) {
                    destinationMap.put("city", city);
                }

                String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                if (country != null) {
                    destinationMap.put("country", country);
                }

                // Remember whether the contact has further postal addresses
                hasPostalAddress = cursor.moveToNext();
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Fetch the organization
        if (!hasPostalAddress) {
            try {
                // Only the first Organization row is used, and its COMPANY column fills "company".
                cursor = queryContactData(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, new String[]{ ContactsContract.CommonDataKinds.Organization.COMPANY }, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    String company = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    if (company != null) {
                        destinationMap.put("company", company);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Fetch the phone numbers
        try {
            // The sort expression yields 0 for home and mobile rows and 1 for the rest, so those
            // two types are read before work or other numbers.
            cursor = queryContactData(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, new String[]{ ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER }, null, ContactsContract.CommonDataKinds.Phone.TYPE + " NOT IN (" + ContactsContract.CommonDataKinds.Phone.TYPE_HOME + ", " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ")");
            if(cursor != null) {
                // Only fetch up to 2 numbers (home and mobile)
                int lastType = -1;
                // moveToNext on a fresh cursor moves to the first row. i counts rows read,
                // including rows whose numbers are both null, so at most two rows are examined.
                // Example: home then mobile fills phone and mobile_phone; mobile then mobile keeps
                // the first and breaks; home then work both map to phone, so the loop stops after
                // the home number.
                for (int i = 0; i < 2 && cursor.moveToNext(); ++i) {
                    // The normalized (E.164) form is preferred, and the raw NUMBER column is the
                    // fallback.
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                    if(number == null) {
                        number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    if(number != null) {
                        final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // A second number is only taken if exactly one of the two numbers is a mobile number
                        // Records are sorted so that home and mobile numbers come first
                        if(i <= 0 || ((lastType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) != (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))) {
                            destinationMap.put(type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ? "mobile_phone" : "phone", number);
                            lastType = type;
                        } else {
                            break;
                        }
                    }
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Fetch the Email
        try {
            // Home emails sort first, and the first row's address fills both "email" and "email2",
            // so both keys carry the same value.
            cursor = queryContactData(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, new String[] { ContactsContract.CommonDataKinds.Email.DATA }, null, ContactsContract.CommonDataKinds.Email.TYPE + " != " + ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            if(cursor != null && cursor.moveToFirst()) {
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                if (email != null) {
                    destinationMap.put("email", email);
                    destinationMap.put("email2", email);
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Fetch the name
        try {
            // The first StructuredName row supplies the prefix as title, plus the given and family
            // names.
            cursor = queryContactData(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, new String[]{
                    ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME }, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                if (title != null) {
                    destinationMap.put("title", title);
                }

                String firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                if (firstName != null) {
                    destinationMap.put("first_name", firstName);
                }

                String lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                if (lastName != null) {
                    destinationMap.put("last_name", lastName);
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

    	// The sort puts birthday events first. The first row is used only if its TYPE really is
    	// TYPE_BIRTHDAY, so a contact with only other events yields no birthday key.
    	try {
			cursor = queryContactData(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, new String[]{ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.TYPE}, null, ContactsContract.CommonDataKinds.Event.TYPE + " != " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
			if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
				String birthday = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
				if (birthday != null) {
					destinationMap.put("birthday", formatBirthday(birthday));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

        // Stored last and unconditionally, so the map is never empty and attachPhoto can always
        // find the URI.
        destinationMap.put(CONTACT_URI, contactUri);

        return destinationMap;
    }

    /**
     * Every query targets ContactsContract.Data with a fixed selection that binds the MIME type
     * and contactId as arguments. Projection and sort order pass through unchanged. The cursor may
     * be null, and each caller checks for that.
     */
    private Cursor queryContactData(final String mimeType, final String[] projection, final String selection, final String sortOrder) {
        final String selectionWithMimeAndContactId = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$
        final String[] selectionCondition = new String[] { mimeType, contactId };
        return contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selectionWithMimeAndContactId, selectionCondition, sortOrder);
    }

    /**
     * Splits a street line into name and number and always writes both keys. When no house number
     * is recognised, the whole trimmed line becomes the street and street_number is empty.
     */
    private static void parseStreetAddress(HashMap<String, String> destinationMap, String streetAddress) {
        // try to split street into name and number
        streetAddress = streetAddress.trim();
        // Example "Main Street 12a": the last token "12a" matches digits plus an optional letter,
        // giving street "Main Street" and number "12a". A line without any space keeps the whole
        // text as the street.
        int lastSpacePos = streetAddress.lastIndexOf(' ');
        String streetName = streetAddress.trim();
        String streetNumber = ""; //$NON-NLS-1$
        if (lastSpacePos >= 0) {
            final String streetNameOnly = streetAddress.substring(0, lastSpacePos).trim();
            streetNumber = streetAddress.substring(lastSpacePos + 1, streetAddress.length());
            if (streetNumber.matches("[0-9]+[a-zA-Z]?")) { //$NON-NLS-1$
                // ok valid, number is in last position
                streetName = streetNameOnly;
            } else if (streetNumber.matches("[a-zA-Z]")) { //$NON-NLS-1$
                // while single characters are accepted, sometimes there is "number character" / so it needs a second space...
                lastSpacePos = streetNameOnly.lastIndexOf(' ');
                // streetNameOnly starts at the same index as the trimmed address, so a position
                // found in it is also valid in streetAddress. Example "Main Street 12 a": the
                // search finds the space before "12", and "12 a" matches digits, whitespace and
                // one letter, giving street "Main Street" and number "12 a".
                if (lastSpacePos >= 0) {
                    String streetNameAndNumber = streetAddress.substring(0, lastSpacePos).trim();
                    streetNumber = streetAddress.substring(lastSpacePos + 1, streetAddress.length());
                    if (streetNumber.matches("[0-9]+\\s+[a-zA-Z]")) {
                        // ok its a number and a single Character
                        streetName = streetNameAndNumber;
                    } else {
                        streetNumber = ""; //$NON-NLS-1$
                    }
                } else {
                    streetNumber = ""; //$NON-NLS-1$
                }
            } else {
                // Any other last token, as in "Park Lane", leaves the whole line as the street
                // with an empty number.
                streetNumber = ""; //$NON-NLS-1$
            }
        }

        destinationMap.put("street", streetName); //$NON-NLS-1$
        destinationMap.put("street_number", streetNumber); //$NON-NLS-1$
    }

    /**
     * Parses yyyy-MM-dd and re-emits it with a time part; the parsed date is midnight in the
     * default time zone, so a yyyy-MM-dd input gains " 00:00:00". Input that fails to parse is
     * logged and returned unchanged.
     */
    private static String formatBirthday(final String birthday) {
    	try {
			final SimpleDateFormat expectedFormat = new SimpleDateFormat("yyyy-MM-dd");
			final Date date = expectedFormat.parse(birthday);
			final Calendar c = Calendar.getInstance();
			c.setTime(date);
			final String result = String.format("%tY-%tm-%td %tT", c, c, c, c);
			return result;
		} catch (final ParseException e) {
			LogCat.stackTrace("ContactDataLoader", e.getMessage(), e);
		}
		return birthday;
	}

	/**
	 * Loads the contact photo into the given photo field, using the URI that fetchContactData
	 * stored. The field's view type is cast to ProfileImageViewType, so the field must use that
	 * view type. A missing field or URI changes nothing, and a FileNotFoundException is swallowed.
	 * The view is refreshed only when loading succeeded and validate(false, null) returns true.
	 */
	public static void attachPhoto(final HashMap<String, String> contactData, final FieldHandler phtsFieldHandler, final FieldDefinition photoField) {
        final FormField photoFormField = phtsFieldHandler.findFieldByIdentifier(photoField);
        if (photoFormField != null) {
            final String uri = contactData.get(ContactLoader.CONTACT_URI);
            final ProfileImageViewType viewType = (ProfileImageViewType) photoFormField.getViewType();
            if (uri != null) {
                boolean success = false;
                try {
                    viewType.loadContactPhoto(Uri.parse(uri));
                    success = true;
                } catch (FileNotFoundException e) {
                }

                if (success && viewType.validate(false, null)) {
                    viewType.refresh();
                }
            }
        }
    }

    /**
     * Handles a form with only a phone field: when the contact yielded a mobile number but no
     * other number, and the form has a phone field but no mobile field, the mobile number goes
     * into the phone field. Otherwise nothing changes.
     */
    public static void applyPhoneNumber(final HashMap<String, String> contactData, final FieldHandler phtsFieldHandler) {
        final String phone = contactData.get("phone");
        final String mobilePhone = contactData.get("mobile_phone");
        if (phone == null && mobilePhone != null) {
            final FormField phoneField = phtsFieldHandler.findFieldByIdentifier(PHONE_KEY);
            final FormField mobilePhoneField = phtsFieldHandler.findFieldByIdentifier(MOBILE_PHONE_KEY);
            if (phoneField != null && mobilePhoneField == null) {
                phoneField.getViewType().setValue(mobilePhone);
            }
        }
    }
}
