/*
 * Runs on the UI thread for each indicator tick. It renders every dot into a new bitmap, with the
 * current dot in the active color and size, sets that bitmap on the view, and then moves
 * currentFrame to the next dot.
 */
package de.rendavia.mticket.view.ticket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.rendavia.mticket.common.ColorUtils;
import de.rendavia.mticket.model.ticket.IndicatorTicket;

class IndicatorFrameTask implements Runnable {

	private final IndicatorTask task;

	IndicatorFrameTask(IndicatorTask task) {
		this.task = task;
	}

	@Override
	public void run() {

		IndicatorImageView view = task.view;
		IndicatorTicket ticket = task.ticket;
		int size = task.size;
		int currentFrame = view.currentFrame;
		int h = ColorUtils.dpToPx(size, view.getContext());

		int w = ColorUtils.dpToPx(ticket.getDotSpacing(), view.getContext());
		int inactiveSize = ColorUtils.dpToPx(ticket.getInactiveDotSize(), view.getContext());
		int activeSize = ColorUtils.dpToPx(ticket.getActiveDotSize(), view.getContext());
		// Each dot gets a cell w px wide, and dot i is centered at (i-0.5)*w, e.g. w=20 and i=3
		// give x=50; the bitmap is one cell wider than the dots need.
		Bitmap bmp = Bitmap.createBitmap(w * (ticket.getFrameCount() + 1), h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint();
		for (int i = 1; i <= ticket.getFrameCount(); i++) {
			if(i==currentFrame) {
				paint.setColor(ColorUtils.parseColor(ticket.getActiveColor()));
				paint.setAntiAlias(true);
				canvas.drawCircle(Math.round((i-0.5)*w), h/2, activeSize/2, paint);
			} else {
				paint.setColor(ColorUtils.parseColor(ticket.getInactiveColor()));
				paint.setAntiAlias(true);
				canvas.drawCircle(Math.round((i-0.5)*w), h/2, inactiveSize/2, paint);
			}
		}
		view.setImageBitmap(bmp);


		// Ping-pong counts down and wraps to the last frame (3,2,1,3 for three frames); otherwise
		// it counts up and wraps to 1 (1,2,3,1).
		if (task.ticket.isPingPong()) {
			if (task.view.currentFrame > 1) {
				task.view.currentFrame--;
			} else {
				task.view.currentFrame = task.ticket.getFrameCount();
			}
		} else {
			if (task.ticket.getFrameCount() > task.view.currentFrame) {
				task.view.currentFrame++;
			} else {
				task.view.currentFrame = 1;
			}
		}



	}
}
