/*
 * Implements a form field whose date is typed as separate day, month and year numbers in a dialog.
 * buildDialog inflates the three inputs, wires their listeners and reads lower and upper limits
 * from the field's date validators. onClick checks the typed numbers by round-tripping them
 * through a Calendar, then against those limits, and only on success stores the value through
 * setValue. setValue, updateValue and parseDate keep displayValue as the submitted string and
 * selectedDate as the parsed Calendar, which getDisplayValue and addToJson format. The inputs
 * exist only after buildDialog has run, so the helpers check them for null.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import app.galtador.ui.R;

import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.ProductField;
import de.rendavia.mticket.tracking.TrackingManager;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.validator.DateValidator;
import de.rendavia.mticket.view.validator.ValidatorList;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import de.rendavia.mticket.view.viewholder.TextInputViewHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateNumberFieldViewType extends DialogViewType2 {
    // Attributes from product field:
    private String format;

    /**
     * Messages shown when the typed date falls outside the limits; taken from the same validators
     * as minDate and maxDate.
     */
    private String minDateMessage;
    private String maxDateMessage;
    /**
     * Limits set in buildDialog; minDate is moved to the start of its day, maxDate keeps the
     * validator's time. Null means onClick skips that check.
     */
    private Date minDate;
    private Date maxDate;

    /**
     * Parsed form of the current value, created lazily in updateValue; it stays null until a
     * non-null value arrives, and while null getDisplayValue and addToJson produce nothing.
     */
    private Calendar selectedDate;
    /**
     * String last stored by setValue, in yyyy-MM-dd form or with a time part; returned by
     * getValue.
     */
    private String displayValue;

    /**
     * Package-private so the static helpers and the dialog listeners in this package can reach
     * them; assigned in buildDialog.
     */
    TextInputEditText dayField;
    TextInputEditText monthField;
    TextInputEditText yearField;

    /**
     * Error text inside the dialog; null before buildDialog, in which case showError does nothing.
     */
    private TextView errorView;

    public DateNumberFieldViewType(FormField owner) {
        super(owner);
    }

    @Override
    public void setValue(String value) {
        // Normalises any supported input form to the submitted format: parse, then format as
        // yyyy-MM-dd at midnight or with the time otherwise. If parsing fails, cal keeps the
        // current time and that is what gets formatted.
        Calendar cal = Calendar.getInstance();
        parseDate(cal, value);
        displayValue = getDateFormat(cal).format(cal.getTime());
        // Passed with isDefault true; updateValue also parses the string again into selectedDate.
        updateValue(displayValue, true);
    }

    @Override
    protected String getDisplayValue() {
        if (selectedDate != null) {
            // Shown as day.month.year whatever form the stored value has.
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            return df.format(selectedDate.getTime());
        }

        return null;
    }

    @Override
    public void reset() {
        // After the base reset, also hides the dialog's error text.
        super.reset();

        showError(null);
    }

    @Override
    public void restore() {
        super.restore();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button and the which value -5 run validation; every other button goes
        // to the base class.
        if (which == AlertDialog.BUTTON_POSITIVE || which == -5) {
            // -1 stands for an empty or non-numeric entry and for an input view that has not been
            // created.
            int day = -1;
            if (dayField != null) {
                day = parseInt(dayField.getText(), -1);
            }
            int month = -1;
            if (monthField != null) {
                month = parseInt(monthField.getText(), -1);
            }
            int year = -1;
            if (yearField != null) {
                year = parseInt(yearField.getText(), -1);
            }

            // Calendar is lenient by default, so out-of-range numbers roll over instead of
            // failing; reading the fields back detects that. Example: day 31, month 4 becomes the
            // 1st of May, so DATE is 1, not 31, and isDayOk is false.
            Calendar cal = Calendar.getInstance();
            setDate(cal, day, month, year);
            boolean isDayOk = cal.get(Calendar.DATE) == day;
            // MONTH is zero-based, hence month - 1, matching setDate.
            boolean isMonthOk = cal.get(Calendar.MONTH) == month - 1;
            boolean isYearOk = cal.get(Calendar.YEAR) == year;
            if (!isDayOk || !isMonthOk || !isYearOk) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.error));
                builder.setMessage(getContext().getResources().getString(R.string.dialog_birthday_date_not_valid));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.dialog_set,
                        new DialogDismissListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                TrackingManager.getTracker().trackErrorEvent("global", getContext().getString(R.string.dialog_birthday_date_not_valid));

                // Focus goes to the first field that failed, checked in day, month, year order.
                if (!isDayOk) {
                    dayField.requestFocus();
                } else if (!isMonthOk) {
                    monthField.requestFocus();
                } else {
                    yearField.requestFocus();
                }
            } else if (minDate != null && cal.getTime().before(minDate)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.error));
                builder.setMessage(minDateMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.dialog_set,
                        new DismissDialogListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                TrackingManager.getTracker().trackErrorEvent("global", minDateMessage);
            } else if (maxDate != null && cal.getTime().after(maxDate)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.error));
                builder.setMessage(maxDateMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.dialog_set,
                        new DismissClickListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                TrackingManager.getTracker().trackErrorEvent("global", maxDateMessage);
            } else {
                // A fresh Calendar at midnight of the entered day; setValue formats it as
                // yyyy-MM-dd because getDateFormat sees hour and minute zero.
                cal = Calendar.getInstance();
                setDate(cal, day, month, year);
                DateFormat df = getDateFormat(cal);
                setValue(df.format(cal.getTime()));
                // Dismissed explicitly once the value has been stored.
                dialog.dismiss();
            }
        } else {
            super.onClick(dialog, which);
        }
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = super.createDialog();
        // On showing the dialog, set the initial focus on day field, clear previous content, if any
        dialog.setOnShowListener(new DialogShowListener(this));
        return dialog;
    }

    @Override
    public void showError(String error) {
        // A null error hides the text; before the dialog has been built nothing happens.
        if (errorView != null) {
            if (error != null) {
                errorView.setText(error);
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves focus to the view to the right of currentField, but only while currentField still
     * holds focus; if no view lies to the right, focus stays.
     */
    static void focusNext(DateNumberFieldViewType viewType, View currentField) {
        if (currentField.isFocused()) {
            View nextFocus = currentField.focusSearch(View.FOCUS_RIGHT);
            if (nextFocus != null) {
                nextFocus.requestFocus();
            }
        }
    }

    @Override
    public String getValue() {
        return displayValue;
    }

    @Override
    protected BaseViewHolder createViewHolder(LayoutInflater inflater,
                                              ProductField productField) {
        // Stores the pattern used by getReadableDate; the attribute is read with getAsString, so
        // it is expected to be present.
        format = productField.getAttributes().get("format").getAsString();

        // attachToRoot is false, so the inflated view is not added to the form field here.
        ViewGroup target = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_default, getFormField(), false);
        BaseViewHolder viewHolder = new TextInputViewHolder(target);

        viewHolder.setLabelText(productField.getLabel());

        return viewHolder;
    }

    @Override
    public AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.tickeos_dialog_date_numberpad, null, false);
        // References are replaced each time the dialog is built, so onClick, clearFields and the
        // listeners always see the current dialog's inputs.
        errorView = content.findViewById(R.id.tickeos_text_error);
        dayField = content.findViewById(R.id.editText_day);
        monthField = content.findViewById(R.id.editText_month);
        yearField = content.findViewById(R.id.editText_year);

        // Starting point is the selected date or now, then raised to minDate and lowered to
        // maxDate below.
        long millis = selectedDate != null ? selectedDate.getTimeInMillis() : System.currentTimeMillis();

        List<DateValidator> list = getValidators().findByType(DateValidator.class);

        // The first list supplies the lower limit and the second the upper limit.
        List<DateValidator> listFrom = ValidatorList.filterDateValidators(list, true);
        List<DateValidator> listTo = ValidatorList.filterDateValidators(list, false);

        if (!listFrom.isEmpty()) {
            // The lower limit comes from the last validator in its list.
            minDate = listFrom.get(listFrom.size() - 1).getDate();
            // The entered date is read as 00:00, so the limit counts from the start of its day.
            minDate = DateSlider.startOfDay(minDate).getTime();
            minDateMessage = listFrom.get(listFrom.size() - 1).getMessage();
            if (minDate.getTime() > millis) {
                millis = minDate.getTime();
            }
        }

        if (!listTo.isEmpty()) {
            // The upper limit comes from the first validator in its list and, unlike minDate,
            // keeps its time of day.
            maxDate = listTo.get(0).getDate();
            maxDateMessage = listTo.get(0).getMessage();
            if (maxDate.getTime() < millis) {
                millis = maxDate.getTime();
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        yearField.setOnEditorActionListener(new DoneActionListener(this));

        dayField.addTextChangedListener(new DayTextWatcher(this));
        monthField.addTextChangedListener(new MonthTextWatcher(this));
        yearField.addTextChangedListener(new YearTextWatcher(this));

        monthField.setOnKeyListener(new MonthBackspaceListener(this));
        yearField.setOnKeyListener(new YearBackspaceListener(this));

        dayField.setOnFocusChangeListener(new DigitPadFocusListener(this));
        monthField.setOnFocusChangeListener(new DigitPadSecondFocusListener(this));
        yearField.setOnFocusChangeListener(new YearFocusListener(this));

        // Both buttons route to this object's onClick, where only the positive button validates.
        builder.setNegativeButton(R.string.dialog_cancel, this);
        builder.setPositiveButton(R.string.dialog_set, this);
        builder.setView(content);

        return builder;
    }

    private static boolean parseDate(Calendar calToParse, String input) {
        // Null input returns false and leaves the calendar untouched, which updateValue relies on
        // when the value is null.
        if (input == null) {
            return false;
        }

        // Pattern chosen by separators: '.' means day-first, '-' means year-first, ':' adds a
        // time. Input with neither '.' nor '-' is tried as yyyy-MM-dd.
        String format = "yyyy-MM-dd";

        if (input.contains(".")) {
            if (input.contains(":")) {
                format = "dd.MM.yyyy HH:mm:ss";
            } else {
                format = "dd.MM.yyyy";
            }
        } else if (input.contains("-")) {
            if (input.contains(":")) {
                format = "yyyy-MM-dd HH:mm:ss";
            } else {
                format = "yyyy-MM-dd";
            }
        }

        // On failure the calendar keeps its previous time, the error is only logged, and false is
        // returned.
        DateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            calToParse.setTime(df.parse(input));
            return true;
        } catch (ParseException e) {
            LogCat.stackTrace("ViewTypeDateNumberField", input, e);
            return false;
        }
    }

    @Override
    protected void bindValue(BaseViewHolder viewHolder, String valueToBind, int textToBindType) {
        // Only bind type 1 is rewritten into the field's readable format; other types pass the raw
        // value through.
        if (textToBindType == 1) {
            valueToBind = getReadableDate(valueToBind);
        }
        super.bindValue(viewHolder, valueToBind, textToBindType);
    }

    /**
     * Parses value into a Calendar instance and formats it with format from product field.
     *
     * @param value the date expressed in classical date time format.
     * @return the date expressed in field format, from field attributes, or classical date time format, by default.
     */
    public String getReadableDate(String value) {
        // Unparseable input is returned unchanged. Example: with format dd/MM/yyyy, an input in
        // yyyy-MM-dd form comes back day-first with slashes.
        String readableDate = value;
        Calendar cal = Calendar.getInstance();
        if (parseDate(cal, value)) {
            if (format != null && !format.isEmpty()) {
                DateFormat df;
                try {
                    // An invalid pattern throws IllegalArgumentException; the locale's medium date
                    // style is used instead, as when no format is set.
                    df = new SimpleDateFormat(format, Locale.ENGLISH);
                } catch (IllegalArgumentException e) {
                    LogCat.w("ViewTypeDateNumberField", "getReadableDateString() IllegalArgumentException mFormat=" + format);
                    df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                }
                readableDate = df.format(cal.getTime());
            } else {
                DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                readableDate = df.format(cal.getTime());
            }
        }
        return readableDate;
    }

    static void clearFields(DateNumberFieldViewType viewType) {
        // Null checks allow calls before buildDialog has created the inputs.
        if (viewType.dayField != null) {
            viewType.dayField.setText("");
        }
        if (viewType.monthField != null) {
            viewType.monthField.setText("");
        }
        if (viewType.yearField != null) {
            viewType.yearField.setText("");
        }
    }

    /**
     * Returns defaultInt for empty or non-numeric text; the range is not checked here, onClick
     * does that.
     */
    int parseInt(Editable input, int defaultInt) {
        try {
            return Integer.parseInt(input.toString());
        } catch (NumberFormatException e) {
            // EMPTY BLOCK
        }

        return defaultInt;
    }

    private static void setDate(Calendar cal, int day, int month, int year) {
        // Sets year, month and day, then clears the time to midnight, so an entered date is
        // compared from 00:00 against the limits.
        cal.set(Calendar.YEAR, year);
        // The typed month is one-based, Calendar months are zero-based.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private static DateFormat getDateFormat(Calendar cal) {
        DateFormat df;

        // Hour and minute zero give a date-only string; any other time keeps hours, minutes and
        // seconds. Seconds are not checked, so 00:00:30 is formatted without its time.
        if (cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.HOUR_OF_DAY) == 0) {
            df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        } else {
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }

        return df;
    }

    @Override
    public void addToJson(JsonObject clientData, boolean submitHidden, boolean submitOptional) {

        // Date data in client_data
        if (selectedDate != null) {
            // Always submitted with a time part, 00:00:00 for dates from the dialog; nothing is
            // written while selectedDate is null.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            this.putValue(clientData, df.format(selectedDate.getTime()));
        }
    }

    @Override
    public void updateValue(String value, boolean isDefault) {
        // selectedDate is created on the first non-null value; a null value leaves it as it is,
        // since parseDate ignores null.
        if (value != null && selectedDate == null){
            selectedDate = Calendar.getInstance();
        }

        // parseDate fills selectedDate in place; on a parse failure it keeps its former time, or
        // the current time if it was just created.
        parseDate(selectedDate, value);

        super.updateValue(value, isDefault);
    }
}
