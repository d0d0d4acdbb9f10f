/*
 * A text view filled from a timetable's adjustments: setTimetable builds one formatted line per
 * adjustment and shows the view only when there is at least one.
 */
package de.allavan.uptrade.android.galtador.view.adjustments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.KmAdjustments;
import app.galtador.ui.Route;

/**
 * Tells above a timetable how its points were adjusted, one line per walk to a station; hidden
 * when there is none.
 */
public class AdjustmentsOverviewView extends AppCompatTextView {

    public AdjustmentsOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view stays hidden until setTimetable finds adjustments, so until then it takes no
        // space in the layout.
        setVisibility(View.GONE);
    }

    public void setTimetable(Route timetable) {
        KmAdjustments adjustments = timetable.getAdjustments();
        StringBuilder text = new StringBuilder();
        for (KmAdjustments.Adjustment adjustment : adjustments.getItems()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // getPoint() indexes the route_point_names array, so its value must lie within that
            // array's bounds.
            String point = getResources().getStringArray(R.array.route_point_names)[adjustment.getPoint()];
            // Each line is formed from the point name, the value getMeters returns and the
            // station's display name; two walks give two lines separated by a newline.
            text.append(getResources().getString(R.string.route_adjustment_walk, point,
                    adjustment.getMeters(), adjustment.getStation().getDisplayName()));
        }
        setText(text);
        // Visibility follows isEmpty() of the adjustments, and the text is set even when it is
        // empty.
        setVisibility(adjustments.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
