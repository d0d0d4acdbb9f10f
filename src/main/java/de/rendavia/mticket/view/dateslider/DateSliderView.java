/*
 * Stacks a centred date text above a SeekBar whose steps stand for the options of a DateSlider. A
 * user's move of the bar goes to DateSlider.onSliderMoved(). The slider in turn sets the text and
 * position through showDate().
 */
package de.rendavia.mticket.view.dateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The face of a {@link DateSlider}: the chosen date as text above a bar with one step for each
 * date the slider offers.
 */
public class DateSliderView extends LinearLayout {

    private final TextView dateText;
    private final SeekBar seekBar;
    private DateSlider slider;

    public DateSliderView(final Context context) {
        this(context, null);
    }

    public DateSliderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px on every side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        dateText = new TextView(context);
        dateText.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(dateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Moves made in code through setProgress() report fromUser as false, so showDate()
                // never loops back into the slider.
                if (fromUser && slider != null) {
                    slider.onSliderMoved(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Shows count steps of the slider, at index.
     */
    void setSlider(final DateSlider slider, final int count, final int index) {
        this.slider = slider;
        // One step per option: 3 dates give progress 0 to 2. With 0 or 1 dates the max is 0 and
        // the bar is disabled.
        seekBar.setMax(Math.max(count - 1, 0));
        seekBar.setEnabled(count > 1);
        seekBar.setProgress(index);
    }

    void showDate(final CharSequence text, final int index) {
        dateText.setText(text);
        seekBar.setProgress(index);
    }
}
