/*
 * Builds the begin dates a validity config allows, or leaves any day open, and shows them in a
 * dialog. A config slider fills its options in init(), is moved through a DateSliderView and
 * reports each step to the selection listener, which picks it with selectIndex(). A free slider
 * shows a DatePicker bounded by the min and max date, and each picked day goes to the date
 * listener. selectedDate holds the committed choice. shownDate holds what the view or picker
 * displays. The min and max date and the view must be set before init() and createDialog().
 */
package de.rendavia.mticket.view.dateslider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.galtador.ui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Chooses the date a ticket's validity begins.
 *
 * A slider made by {@link #newInstance()} lets any day between the min and max date be picked in a
 * date picker. A slider made by {@link #create(JsonObject, boolean)} offers the begin dates its
 * validity config allows, one step of the slider per date:
 * <ul>
 * <li>"validity_period": "Sofort" (valid from the moment of purchase: the only date is now) or a
 * period such as "Tag" (valid from the begin of a chosen day),</li>
 * <li>"validity_value": the first day that can be chosen, in days from today (0 = today),</li>
 * <li>"time_value": the hour of the chosen day at which the validity begins (0 = midnight),</li>
 * <li>"days": how many days can be chosen from the first one (default 1); the max date, when set,
 * ends the days earlier,</li>
 * <li>"payment_method": the payment method the config belongs to, if any.</li>
 * </ul>
 * The min and max date must be set before {@link #init()}.
 */
public class DateSlider {

    /**
     * Told of each date the user moves the slider to.
     */
    public interface DateSliderListener {
        void onDateChanged(DateSlider dateSlider, Calendar modifiedDate);
    }

    /**
     * Told of the index of each date step the user moves the slider to. It should select it with
     * {@link #selectIndex(int)}. A free slider has no steps, so its users need not handle it.
     */
    public interface DateSliderSelectionListener {
        default void onDateSelected(int option) {
        }
    }

    public static final String PERIOD_NOW = "Sofort";

    /**
     * Null only for a slider made by newInstance(); every branch between a free slider and a
     * config slider tests this field.
     */
    private final JsonObject config;
    private final boolean preselect;
    /**
     * Filled by init() in ascending day order; a free slider leaves it empty.
     */
    private final List<Calendar> options = new ArrayList<>();
    /**
     * Stays -1 until selectIndex() succeeds; a free slider always keeps -1, so updateView() and
     * createDialog() show step 0.
     */
    private int selectedIndex = -1;
    private Calendar selectedDate;
    /**
     * A picker move changes only this field and leaves selectedDate as it was, so the caller
     * decides whether to commit the picked day.
     */
    private Calendar shownDate;
    /**
     * Compared from the start of its day, so the whole day counts as allowed.
     */
    private Date minDate;
    /**
     * Compared as the exact instant given.
     */
    private Date maxDate;
    private DateSliderView view;
    private DateSliderFormatter formatter;
    private DateSliderListener listener;
    private DateSliderSelectionListener selectionListener;

    private DateSlider(final JsonObject config, final boolean preselect) {
        this.config = config;
        this.preselect = preselect;
    }

    /**
     * A slider over any day between the min and max date.
     */
    public static DateSlider newInstance() {
        return new DateSlider(null, false);
    }

    /**
     * A slider over the begin dates of a validity config.
     *
     * @param config    the validity config (keys in the class comment), may be null
     * @param preselect whether {@link #init()} selects the first date at once
     */
    public static DateSlider create(final JsonObject config, final boolean preselect) {
        // A null config becomes an empty one, so the result is still a config slider. An empty
        // config has no period and gets value 0, hour 0 and 1 day, so it offers only today at
        // midnight.
        return new DateSlider(config != null ? config : new JsonObject(), preselect);
    }

    /**
     * Builds the dates a config slider offers. A free slider has none.
     */
    public void init() {
        // Clearing first makes init() safe to call again after the min or max date has changed.
        options.clear();
        selectedIndex = -1;
        if (config == null) {
            return;
        }
        if (PERIOD_NOW.equals(getValidityPeriod())) {
            // The only option is the instant init() runs, and the min and max date are not checked
            // for it.
            options.add(Calendar.getInstance());
        } else {
            // Worked example: validity_value 1 and time_value 6 give tomorrow at 06:00:00.000.
            // With days 3, the next steps are the two days after it, each at 06:00.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, getValidityValue());
            day.set(Calendar.HOUR_OF_DAY, getTimeValue());
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // A days value of 0 or less still gives one day.
            int days = Math.max(getInt("days", 1), 1);
            for (int i = 0; i < days; i++) {
                // Later days can only be later, so the loop stops at the first day past maxDate.
                // The check uses the day's start, so a max date of 12:00 still lets 18:00 on that
                // same day through.
                if (maxDate != null && startOfDay(day.getTime()).getTime().after(maxDate)) {
                    break;
                }
                // A day before the min date's day is skipped but the loop goes on. With a min date
                // two days ahead in the example above, only the third step remains.
                if (minDate == null || !day.getTime().before(startOfDay(minDate).getTime())) {
                    options.add((Calendar) day.clone());
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Without preselect, nothing is selected and getSelectedDate() stays null until the user
        // or the caller picks a date.
        if (preselect && !options.isEmpty()) {
            selectIndex(0);
        }
    }

    /**
     * A config slider is valid while it offers a date; a free one while its min date is not after
     * its max date.
     */
    public boolean isValid() {
        if (config != null) {
            return !options.isEmpty();
        }
        // A free slider with either bound unset is always valid. A min date later on the same day
        // as the max date is also valid, because only its day is compared.
        return minDate == null || maxDate == null || !startOfDay(minDate).getTime().after(maxDate);
    }

    /**
     * @return the number of dates a config slider offers
     */
    public int getSelectionCount() {
        return options.size();
    }

    /**
     * Selects the date at index.
     *
     * @return false when there is no date at index
     */
    public boolean selectIndex(final int index) {
        // Also rejects every index while options is empty, so a free slider always gets false.
        if (index < 0 || index >= options.size()) {
            return false;
        }
        selectedIndex = index;
        // Copies are kept, so changes the caller makes to returned dates never reach options.
        selectedDate = (Calendar) options.get(index).clone();
        shownDate = (Calendar) selectedDate.clone();
        updateView();
        return true;
    }

    /**
     * @return a copy of the selected date, or null while none is selected
     */
    public Calendar getSelectedDate() {
        return selectedDate != null ? (Calendar) selectedDate.clone() : null;
    }

    /**
     * Selects the date. A config slider selects its date on the same day and ignores a date it
     * does not offer.
     */
    public void setDate(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        if (config != null) {
            // Matches by year and day of year only, so a 23:00 calendar selects the 06:00 option
            // of the same day.
            int index = indexOfDay(calendar);
            if (index >= 0) {
                selectIndex(index);
            }
        } else {
            // A free slider takes any date here without checking the min or max date.
            selectedDate = (Calendar) calendar.clone();
            shownDate = (Calendar) calendar.clone();
            updateView();
        }
    }

    /**
     * Moves the slider back to the date, as after a refused choice.
     */
    public void restoreDate(final Calendar calendar) {
        setDate(calendar);
    }

    public void setMinDate(final Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(final Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setView(final DateSliderView view) {
        this.view = view;
    }

    public void setFormatter(final DateSliderFormatter formatter) {
        this.formatter = formatter;
    }

    public void setListener(final DateSliderListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(final DateSliderSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public String getValidityPeriod() {
        return getString("validity_period");
    }

    public int getValidityValue() {
        // Days from today to the first option; 0 when the key is missing or JSON null.
        return getInt("validity_value", 0);
    }

    public int getTimeValue() {
        // Hour of day for each option; 0 (midnight) when the key is missing.
        return getInt("time_value", 0);
    }

    public String getPaymentMethod() {
        return getString("payment_method");
    }

    /**
     * The date in the formatter's form, or else in the device's date form, with the time when it
     * is not midnight.
     */
    public String formatDate(final Context context, final Date date) {
        // A set formatter replaces the device form entirely.
        if (formatter != null) {
            return formatter.format(date);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String text = DateFormat.getDateFormat(context).format(date);
        // Seconds are ignored: 06:00 adds the time, while 00:00:30 does not.
        if (calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0) {
            text += " " + DateFormat.getTimeFormat(context).format(date);
        }
        return text;
    }

    /**
     * A config slider shows its dates as the steps of a {@link DateSliderView}; a free slider shows
     * a date picker. Each move is told to the listeners at once; the buttons are left to the
     * caller.
     */
    public Dialog createDialog(final Context context) {
        // Both buttons get no listener, so unless the caller sets its own they only close the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.dialog_set, null)
                .setNegativeButton(R.string.dialog_cancel, null);
        if (config != null) {
            // The view is kept between dialogs, so it is created only once.
            if (view == null) {
                view = new DateSliderView(context);
            }
            // A view can have only one parent, so it is detached from the last dialog before it is
            // set on the new one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // An unselected slider starts on the first step; with one option or none the bar is
            // disabled.
            view.setSlider(this, options.size(), Math.max(selectedIndex, 0));
            // Shows the date text only once shownDate is set, so a slider without a selection
            // shows no date text.
            updateView();
            builder.setView(view);
        } else {
            builder.setView(createDatePicker(context));
        }
        return builder.create();
    }

    private DatePicker createDatePicker(final Context context) {
        DatePicker picker = new DatePicker(context);
        if (minDate != null) {
            // Rounded down so the min date's whole day can be picked.
            picker.setMinDate(startOfDay(minDate).getTimeInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTime());
        }
        // Opens on the last shown day, or on today when none was shown.
        Calendar start = shownDate != null ? shownDate : Calendar.getInstance();
        picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        // Clearing first leaves every time field at zero, so a picked day is
                        // always at midnight.
                        calendar.clear();
                        calendar.set(year, month, day);
                        shownDate = calendar;
                        if (listener != null) {
                            listener.onDateChanged(DateSlider.this, (Calendar) calendar.clone());
                        }
                    }
                });
        return picker;
    }

    /**
     * Called by the view when the user moves the slider to the date step index.
     */
    void onSliderMoved(final int index) {
        // With a selection listener, the step counts only if the listener calls selectIndex().
        // Otherwise the date listener below gets the previous selection, or is not called at all
        // when nothing was selected yet.
        if (selectionListener != null) {
            selectionListener.onDateSelected(index);
        } else {
            selectIndex(index);
        }
        if (listener != null && selectedDate != null) {
            listener.onDateChanged(this, getSelectedDate());
        }
    }

    private void updateView() {
        if (view != null && shownDate != null) {
            // The bar is moved together with the text, so a selection made in code also moves the
            // slider.
            view.showDate(formatDate(view.getContext(), shownDate.getTime()), Math.max(selectedIndex, 0));
        }
    }

    private int indexOfDay(final Calendar calendar) {
        for (int i = 0; i < options.size(); i++) {
            Calendar option = options.get(i);
            if (option.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && option.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a new Calendar in the default time zone at 00:00:00.000 of the date's day.
     */
    public static Calendar startOfDay(final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private String getString(final String key) {
        JsonElement element = config != null ? config.get(key) : null;
        // A missing key and a JSON null both give null.
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    private int getInt(final String key, final int fallback) {
        JsonElement element = config != null ? config.get(key) : null;
        return element != null && !element.isJsonNull() ? element.getAsInt() : fallback;
    }
}
