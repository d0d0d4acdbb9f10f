/*
 * Draws an analog clock by painting a dial drawable and rotating hour, minute and second hand
 * drawables about the view's centre by three fractional time fields. While the view is attached
 * and its window focused, a scheduled executor runs TimeUpdater once per second, which calls
 * updateTime off the main thread and posts tickRunnable through the main-looper handler so onDraw
 * repaints with the new values. Detaching or losing focus cancels the schedule and drops pending
 * redraws, and startTicking builds an executor only when none is scheduled, so repeated starts
 * never stack. onMeasure and onDraw both shrink the dial uniformly when given less than its
 * intrinsic size.
 */
package de.rendavia.mticket.view.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import de.rendavia.mticket.common.Clock;

import app.galtador.ui.R;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RemoteViews.RemoteView
public class BaseClock extends View {

    /**
     * Dial and hands are each drawn at intrinsic size centred on the view, so every hand image
     * needs its pivot at its own centre.
     */
    private Drawable dialDrawable;
    private Drawable hourHand;
    private Drawable minuteHand;
    private Drawable secondHand;
    /**
     * Intrinsic dial size, cached for onMeasure.
     */
    private int dialWidth;
    private int dialHeight;

    /**
     * Hours run from 0 to under 12, and minutes and seconds from 0 to under 60; updateTime writes
     * them on the executor thread and onDraw reads them on the main thread.
     */
    private float hours;
    private float minutes;
    private float seconds;

    /**
     * Package-private so TimeUpdater can post redraws through them.
     */
    Handler handler;
    Runnable tickRunnable;
    private ScheduledExecutorService executor;
    /**
     * Non-null exactly while the once-per-second update is scheduled; startTicking and stopTicking
     * both test it.
     */
    private ScheduledFuture<?> tickFuture;

    public BaseClock(Context context) {
        this(context, null);
    }

    public BaseClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources r = getContext().getResources();
        dialDrawable = r.getDrawable(R.drawable.tickeos_clock_dial);
        hourHand = r.getDrawable(R.drawable.tickeos_clock_hand_hour);
        minuteHand = r.getDrawable(R.drawable.tickeos_clock_hand_minute);
        secondHand = r.getDrawable(R.drawable.tickeos_clock_hand_second);
        Clock.now();
        dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();

        // Runs in the constructor because stopTicking and every TimeUpdater run use handler and
        // tickRunnable.
        initTicker();
    }

    private void initTicker() {
        this.handler = new Handler(Looper.getMainLooper());
        this.tickRunnable = new Invalidator(this);
    }

    /**
     * Calendar.HOUR gives 0 to 11. Example: a first call at 3:25:40 finds minutes still 0, so
     * minutes becomes 25 + 40/60 ≈ 25.67 and hours 3 + 25.67/60 ≈ 3.43; at 3:25:41 both stay put,
     * and at 3:26:00 minutes jumps to 26.0.
     */
    static void updateTime(BaseClock clock, Calendar cal) {
        int hours = cal.get(Calendar.HOUR);
        int minutes = cal.get(Calendar.MINUTE);
        clock.seconds = cal.get(Calendar.SECOND);

        float minutesFloat = minutes + cal.get(Calendar.SECOND) / 60.0f;
        // the minute hand only moves on a full minute (or when it has not been set yet)
        if (clock.seconds == 0.0f || clock.minutes == (float) 0.0) {
            clock.minutes = minutesFloat;
        }
        // Derived from the stored minutes, so the hour hand also moves only in per-minute steps.
        clock.hours = hours + clock.minutes / 60.0f;
    }

    private void startTicking() {
        if (tickFuture == null) {
            // A new executor is needed on each start because stopTicking shuts the previous one
            // down; the first update runs at once, then every 1000 ms.
            executor = Executors.newScheduledThreadPool(2);
            tickFuture = executor.scheduleAtFixedRate(new TimeUpdater(this), 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopTicking() {
        this.handler.removeCallbacks(this.tickRunnable);
        if (tickFuture != null) {
            // cancel(false) lets an update that is already running finish rather than interrupting
            // it.
            tickFuture.cancel(false);
            tickFuture = null;
            executor.shutdown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTicking();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean changed = false;

        // The centre comes from the current layout bounds, not from the measured dial size.
        int availableWidth = getRight() - getLeft();
        int availableHeight = getBottom() - getTop();

        int x = availableWidth / 2;
        int y = availableHeight / 2;

        final Drawable dial = dialDrawable;
        int w = dial.getIntrinsicWidth();
        int h = dial.getIntrinsicHeight();

        // Example: a 200×200 dial in a 150×100 view scales by min(0.75, 0.5) = 0.5 about the
        // centre; changed records the extra save so the matching restore runs at the end.
        if (availableWidth < w || availableHeight < h) {
            // scale the clock down to fit the available bounds
            changed = true;
            float scaleX = (float) availableWidth / (float) w;
            float scaleY = (float) availableHeight / (float) h;
            float scale = Math.min(scaleX, scaleY);
            canvas.save();
            canvas.scale(scale, scale, (float) x, (float) y);
        }

        dial.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        dial.draw(canvas);

        canvas.save();
        // An hours value of 3.5 rotates 3.5/12 × 360 = 105 degrees; each hand has its own save and
        // restore so the rotations never add up.
        canvas.rotate(hours / 12.0f * 360.0f, x, y);
        final Drawable hourHand = this.hourHand;
        w = hourHand.getIntrinsicWidth();
        h = hourHand.getIntrinsicHeight();
        hourHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        hourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(minutes / 60.0f * 360.0f, x, y);
        final Drawable minuteHand = this.minuteHand;
        w = minuteHand.getIntrinsicWidth();
        h = minuteHand.getIntrinsicHeight();
        minuteHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        minuteHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(seconds / 60.0f * 360.0f, x, y);
        final Drawable secondHand = this.secondHand;
        w = secondHand.getIntrinsicWidth();
        h = secondHand.getIntrinsicHeight();
        secondHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        secondHand.draw(canvas);
        canvas.restore();

        if (changed) {
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // Only a constraining spec smaller than the dial shrinks it, and the smaller factor
        // applies to both axes. Example: a 200×300 dial with width AT_MOST 100 and height EXACTLY
        // 600 scales by 0.5 to 100×150, then resolveSize yields 100×600.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth) {
            scaleX = (float) widthSize / dialWidth;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dialHeight) {
            scaleY = (float) heightSize / dialHeight;
        }

        float scale = Math.min(scaleX, scaleY);

        setMeasuredDimension(resolveSize((int) (dialWidth * scale), widthMeasureSpec),
                resolveSize((int) (dialHeight * scale), heightMeasureSpec));
    }

    /**
     * Ticking also pauses while the window is unfocused, even though the view stays attached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            stopTicking();
        } else {
            startTicking();
        }
    }
}
