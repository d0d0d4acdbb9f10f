/*
 * An ImageView that animates a row of indicator dots. A java.util.Timer fires an IndicatorTask at
 * the ticket's frame interval, and each tick's frame task redraws the dots and advances
 * currentFrame, which is the shared frame index.
 */
package de.rendavia.mticket.view.ticket;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import de.rendavia.mticket.model.ticket.IndicatorTicket;

import java.util.Timer;

public class IndicatorImageView extends AppCompatImageView {

    private Timer animationTimer;

	int currentFrame = 1;

    public IndicatorImageView(Context context, IndicatorTicket indicatorTicket, int indicatorSize) {
        super(context);

        startAnimation(context, indicatorTicket, indicatorSize);
    }

    public void startAnimation(Context context, IndicatorTicket indicatorTicket, int indicatorSize) {

        if(indicatorTicket.isPingPong()) {
            currentFrame = indicatorTicket.getFrameCount();
        }

		// Cancelling any earlier timer first keeps only one animation running on this view.
		if(animationTimer != null) {
			animationTimer.cancel();
			animationTimer.purge();
		}
		animationTimer = new Timer();
		// The first frame runs at once, and the period is the interval rounded to milliseconds,
		// e.g. 0.25 s gives 250 ms; Timer rejects a period that rounds to zero.
		animationTimer.schedule(new IndicatorTask(this, context, indicatorTicket, indicatorSize), 0, Math.round(indicatorTicket.getFrameIntervalSeconds()*1000f));
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animationTimer != null) {
			animationTimer.cancel();
			animationTimer.purge();
		}
    }
}
