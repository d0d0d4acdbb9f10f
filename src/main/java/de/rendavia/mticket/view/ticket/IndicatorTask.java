/*
 * A TimerTask that runs on the Timer's background thread and posts one IndicatorFrameTask to the
 * UI thread per tick; the context must be an Activity, because it is cast to one.
 */
package de.rendavia.mticket.view.ticket;

import android.app.Activity;
import android.content.Context;

import de.rendavia.mticket.model.ticket.IndicatorTicket;

import java.util.TimerTask;

class IndicatorTask extends TimerTask {

	final IndicatorImageView view;
	final Context context;
	final IndicatorTicket ticket;
	final int size;

	IndicatorTask(IndicatorImageView view, Context context, IndicatorTicket ticket, int size) {
		super();

		this.view = view;
		this.context = context;
		this.ticket = ticket;
		this.size = size;
	}

	@Override
	public void run() {
		((Activity) context).runOnUiThread(new IndicatorFrameTask(this));
	}

}
