/*
 * Adds a solid disc in a caller-given colour behind the BaseClock face: onSizeChanged records the
 * view centre, and onDraw paints the circle before the dial and hands are drawn over it.
 */
package de.rendavia.mticket.view.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.rendavia.mticket.common.Clock;

import java.util.Calendar;

public class TickeosTicketClock extends BaseClock {

    private Paint paint = new Paint();
    private Calendar calendar = null;
    private int centerX;
    private int centerY;

    public TickeosTicketClock(Context context, int color) {
        super(context);
        this.paint.setColor(color);
        this.ensureCalendar();
    }

    private void ensureCalendar() {
        if (this.calendar == null) {
            this.calendar = Clock.calendar();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so in a view wider than tall the disc spans the full
        // height but not the full width.
        canvas.drawCircle(centerX, centerY, centerY, this.paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }
}
