/*
 * Base for date fields that keep the chosen date in a Calendar shared with subclasses and in a
 * lazily created DateSlider. Strings from setValue are parsed by parseDate, and Calendars come
 * from the slider's change callback. Either way they end up in calendar, in the slider and in the
 * stored value. JSON gets the full yyyy-MM-dd HH:mm:ss pattern, while the display uses the
 * slider's readable formatting. The dialog and the slider are each created on first request and
 * then reused.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.validator.DateValidator;
import de.rendavia.mticket.view.validator.NegatedValidator;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.validator.ValidatorList;
import de.rendavia.mticket.view.viewholder.BaseViewHolder;
import app.galtador.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public abstract class DateViewType extends DialogViewType implements DateSlider.DateSliderListener, DateSlider.DateSliderSelectionListener {
    /**
     * Last formatted date produced by applyCalendar and returned by getMessage.
     */
    private String message;
    private Dialog dialog;
    /**
     * Selected date, or null until one is parsed, chosen or changed; read by addToJson, isEmpty
     * and getDisplayValue.
     */
    protected Calendar calendar;

    public DateViewType(FormField field) {
        this(field, true);
    }

    public DateViewType(FormField container, boolean required) {
        super(container, required);

        initValidators();
    }

    private void initValidators() {
        // If a NegatedValidator is configured and has a message, that message is replaced by the
        // generic date validation text.
        int validatorNegatedIndex = getValidators().indexOfType(NegatedValidator.class);
        if (validatorNegatedIndex >= 0) {

            Validator validator = (NegatedValidator) getValidators().get(validatorNegatedIndex);

            if (!StringHelper.isEmpty(validator.getMessage())) {
                validator.setMessage(getContext().getString(R.string.validator_date));
            }
        }
    }

    protected abstract DateSlider createDateSlider();

    @Override
    public void addToJson(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {
        // A null calendar puts no value into the JSON.
        if (calendar != null) {
            Date date = calendar.getTime();
            String value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
            putValue(json, value);
        }
    }

    @Override
    public Dialog getDialog() {
        // A null result from createDialog is not cached, so creation is retried on each call until
        // a dialog exists.
        if (dialog == null) {
            dialog = createDialog();
        }
        return dialog;
    }

    @Override
    public void showError(String error) {
        // Errors are handled only once the dialog exists, and shown as a toast only while it is on
        // screen; the slider is then reset to its currently selected date.
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
            if (getDateSlider().getSelectedDate() != null) {
                getDateSlider().restoreDate(getDateSlider().getSelectedDate());
            }
        }
    }

    @Override
    public boolean isEmpty(boolean jsonValue) {
        // The field is empty only when no calendar is set and the stored value also fails to
        // parse, such as an empty string or text in neither date pattern.
        return (calendar == null) && (parseDate(getValue(jsonValue)) == null);
    }

    @Override
    public abstract Dialog createDialog();

    @Override
    protected String getValueText() {
        return null;
    }

    @Override
    public void setValue(String value) {
        // The value is stored even without a view holder, but calendar and slider are updated only
        // once a holder exists.
        updateValue(value, true);
        if (getViewHolder() != null) {
            setDateValue(value);
        }
    }

    protected void setDateValue(String value) {
        // An unparseable value leaves calendar and the slider untouched.
        Date parsedDate = parseDate(value);
        if (parsedDate != null) {
            calendar = new GregorianCalendar();
            calendar.setTime(parsedDate);
            if (getDateSlider() != null) {
                getDateSlider().setDate(calendar);
            }
        }
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    protected String getDisplayValue() {
        String dateString = "";

        if (calendar != null) {
            Date date = calendar.getTime();
            // The stored pattern is turned into the slider's readable text; an unset calendar
            // displays as the empty string.
            dateString = formatReadableDate(getDateFormat(date).format(date));

        }
        return dateString;
    }

    @Override
    protected void bindValue(BaseViewHolder holder, String content, int state) {
        if (content != null) {
            content = formatReadableDate(content);
        }
        super.bindValue(holder, content, state);
    }

    /**
     * Created on the first call to getDateSlider() through the subclass's createDateSlider().
     */
    private DateSlider dateSlider;

    public DateSlider getDateSlider() {
        if (dateSlider == null) {
            dateSlider = createDateSlider();
        }

        return dateSlider;
    }

    private String formatReadableDate(String formatString) {
        String dateTime = formatString;

        // Input that does not parse, or that the slider fails to format, is returned unchanged.
        Date date = parseDate(formatString);

        if (date != null) {
            DateSlider dateSlider = getDateSlider();
            Context context = getContext();

            try {
                dateTime = dateSlider.formatDate(context, date);
            } catch (Exception e) {
                LogCat.stackTrace("ViewTypeDate", "getReadableDateTime: error: ", e);
            }
        }

        return dateTime;
    }

    protected void applyDateRange(DateSlider dateSlider) {
        // Several bounds may be configured: the last of the maximum validators and the first of
        // the minimum validators set the slider's range.
        List<DateValidator> list = getValidators().findByType(DateValidator.class);

        List<DateValidator> maxDateValidators = ValidatorList.filterDateValidators(list, false);

        List<DateValidator> minDateValidators = ValidatorList.filterDateValidators(list, true);

        if (maxDateValidators.size() > 0) {
            dateSlider.setMaxDate(maxDateValidators.get(maxDateValidators.size() - 1).getDate());
        }

        if (minDateValidators.size() > 0) {
            dateSlider.setMinDate(minDateValidators.get(0).getDate());
        }
    }


    @Override
    public void onDateChanged(DateSlider dateSlider, Calendar modifiedDate) {
        // The slider's Calendar instance becomes the field's calendar, then it is stored as a
        // value like any other date.
        calendar = modifiedDate;
        applyCalendar(modifiedDate);
    }

    public void applyCalendar(Calendar calendar) {

        try {
            Date date = calendar.getTime();
            // message gets the date-only or full form from getDateFormat, and that string becomes
            // the stored value; any exception is only logged.
            message = getDateFormat(date).format(date);
            getDateSlider().setDate(calendar);
            updateValue(message, true);
        } catch (Exception e) {
            LogCat.stackTrace("ViewTypeDate", "", e);
        }
    }

    protected SimpleDateFormat getDateFormat(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTime(date);


        // Seconds are not checked: 00:00:45 still yields the date-only pattern, while 00:30:00
        // keeps the full one.
        if (minCalendar.get(Calendar.MINUTE) == 0 && minCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
        return dateFormat;
    }

    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            // The separators choose the pattern. "-" means year-first order, "." means day-first
            // order and wins when both appear, and ":" adds the time part. With neither separator,
            // the full year-first pattern is tried.
            if (date.contains("-")) {
                if (date.contains(":")) {
                    inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                } else {
                    inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                }
            }
            if (date.contains(".")) {
                if (date.contains(":")) {
                    inputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
                } else {
                    inputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                }
            }
            return inputFormat.parse(date);
        } catch (Exception e) {
            LogCat.stackTrace("ViewTypeDate", "", e);
        }
        return null;
    }
}
