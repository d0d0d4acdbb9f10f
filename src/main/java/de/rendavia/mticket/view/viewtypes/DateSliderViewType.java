/*
 * Shows a date field's picker as a DateSlider dialog. createDateSlider builds a slider that has
 * the field's date range and this type as its listener. createDialog asks getDateSlider for a
 * dialog in the field's context.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.Dialog;

import de.rendavia.mticket.view.FormField;
import de.rendavia.mticket.view.dateslider.DateSlider;

public class DateSliderViewType extends DateViewType {

    public DateSliderViewType(final FormField formField) {
        super(formField);
    }

    @Override
    public Dialog createDialog() {
        return getDateSlider().createDialog(getContext());
    }

    @Override
    protected DateSlider createDateSlider() {
        final DateSlider dateSlider = DateSlider.newInstance();
        // The range is applied before the listener is set, and both are applied before the slider
        // is returned.
        applyDateRange(dateSlider);
        dateSlider.setListener(this);
        return dateSlider;
    }

}
