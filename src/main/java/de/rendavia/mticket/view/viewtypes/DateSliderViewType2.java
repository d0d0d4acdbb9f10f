/*
 * Date field backed by a slider whose options come from the product field's properties. The slider
 * is built lazily with the formatter, both listeners and the validator date range. Each accepted
 * selection copies the selected date into the shared calendar, the slider and the stored value,
 * and updates the valid state. When the slider reports itself invalid, no dialog is created and
 * the field is marked invalid instead of taking values.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.Dialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.model.manifest.ManifestEntry;
import de.rendavia.mticket.model.price.PriceError;
import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.dateslider.DateSlider;
import de.rendavia.mticket.view.dateslider.DateSliderFormatter;
import app.galtador.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateSliderViewType2 extends DateViewType implements ManifestEntry {

    public DateSliderViewType2(FormField field) {
        super(field);
    }

    @Override
    public Dialog createDialog() {
        // Returning null leaves DateViewType.getDialog() with no cached dialog, so createDialog()
        // runs again on the next request.
        DateSlider dateSlider = getDateSlider();
        if (dateSlider.isValid()) {
            return dateSlider.createDialog(getContext());
        } else {
            setValidState(false);
            return null;
        }
    }

    @Override
    public void setValue(String value) {
        DateSlider dateSlider = getDateSlider();

        if (dateSlider.isValid()) {
            updateValue(value, true);
            if (getViewHolder() != null) {
                setDateValue(value);
            }
            if (getViewHolder() != null) {
                setDateValue(value);
            }
        } else {
            setValidState(false);
        }

    }

    @Override
    protected DateSlider createDateSlider() {
        // The date range from the validators is applied before init(), and the change listener is
        // attached after it.
        DateSlider dateSlider = DateSlider.create(getProductField().getProperties(), true);
        dateSlider.setFormatter(new DateSliderFormatter(getContext()));
        dateSlider.setSelectionListener(this);
        applyDateRange(dateSlider);
        dateSlider.init();
        dateSlider.setListener(this);
        return dateSlider;
    }

    @Override
    protected JsonElement getInitialValue() {

        JsonElement value = super.getInitialValue();

        // Only string primitives are parsed, and setDateValue also ignores strings that parseDate
        // cannot read, leaving calendar unchanged.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            setDateValue(value.getAsString());
        }

        return value;
    }

    @Override
    protected String getValueText() {
        DateSlider dateSlider = getDateSlider();

        // Reading the selected date overwrites the shared calendar; a null selection shows a
        // price-style validation error, and the method returns null.
        calendar = dateSlider.getSelectedDate();

        String dateString = null;
        if (calendar != null) {
            applyCalendar(calendar);
            dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        } else {
            PriceError table = new PriceError(getContext().getString(R.string.validation_date_invalid));

            showPriceError(table);
        }

        setValidState(dateSlider.isValid());

        return dateString;
    }

    @Override
    public void addToJson(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {
        // Nothing is written for the payment method equal to the literal checked here. When
        // calendar is still null but the slider has selections, the selected date is taken first,
        // because the superclass writes only a non-null calendar.
        if (!"Sofort".equals(getDateSlider().getPaymentMethod())) {
            if ((calendar != null) || (getDateSlider().getSelectionCount() == 0)) {
                super.addToJson(json, ignoreLocalErrors, saveFavourites);
            } else {
                calendar = getDateSlider().getSelectedDate();
                super.addToJson(json, ignoreLocalErrors, saveFavourites);
            }
        }
    }

    @Override
    public void onDateSelected(int option) {

        DateSlider dateSlider = getDateSlider();

        // Nothing changes when selectIndex rejects the option index.
        if (dateSlider.selectIndex(option)) {
            setValidState(dateSlider.isValid());

            calendar = dateSlider.getSelectedDate();
            if (calendar != null) {
                applyCalendar(calendar);
            } else {
                PriceError table = new PriceError(getContext().getString(R.string.validation_date_invalid));

                showPriceError(table);
            }
        }
    }
}
