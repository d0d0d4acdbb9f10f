/*
 * A TimePicker subclass with only the inflation constructor, so it can be named in layouts; it
 * adds no behaviour of its own.
 */
package de.allavan.uptrade.android.galtador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The time picker of the date and time dialog (its layout shows it as spinners, so it fits
 * beside the date picker in one dialog).
 */
public class FiTimePicker extends TimePicker {

    public FiTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
