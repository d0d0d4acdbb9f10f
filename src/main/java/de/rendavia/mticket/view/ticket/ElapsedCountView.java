package de.rendavia.mticket.view.ticket;

import android.content.Context;
import android.view.Gravity;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketData;
import de.rendavia.mticket.model.ticket.TicketHeaderStateContent;

/**
 * Shows a ticking count based on the start time.
 * 
 */
public class ElapsedCountView extends CountView {

	/**
	 * -1 until the first updateElapsed. For limitMillis, -1 means the ticket is unlimited.
	 */
	private long elapsedMillis = -1;
	private long limitMillis = -1;
	private long startTimeMillis;

	public ElapsedCountView(Context c, TicketHeaderStateContent headerContent, TicketData ticket, BaseTicketMeta ticketMetaData) {
		super(c, headerContent);
		// Limited tickets show the fixed limit and blink instead of counting.
		if (headerContent.isLimited()) {
			this.limitMillis = ticket.getTicket().getHeader().getStateId() * 1000L;
			this.setBlinking(true);
		}

		// The limit is read for unlimited tickets too, because getTicketState needs it to find the
		// start time.
		int limitTime = ticket.getTicket().getHeader().getStateId();
		startTimeMillis = ticketMetaData.getTicketState(getContext(), limitTime).getBegin().getTime();
	}

	@Override
	protected String getFormattedText() {
		return formatTime(getCurrentText(), elapsedMillis);
	}

	@Override
	protected void updateElapsed() {
		// When limited, the shown value is always the limit itself, never the running time.
		if(limitMillis > -1) {
			this.elapsedMillis = limitMillis;
		} else {
			this.elapsedMillis = System.currentTimeMillis() - startTimeMillis;
		}
	}

	public void centerIfLimited() {
		if (limitMillis > -1) {
			this.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected boolean isFinished() {
		// unlimited has no end
		return false;
	}

	@Override
	protected long getElapsedMillis() {
		return elapsedMillis;
	}

	/**
	 * Instantiates this class like the four-argument constructor, but allows passing a custom BorderStrategy.
	 * This can be used to draw a border around the View.
	 *
	 * @param c                context
	 * @param headerContent    {@link TicketHeaderStateContent}
	 * @param maxMeasurement   seconds to count to when ticket is limited by time.
	 * @param startTimeMillis  milliseconds when time starts running.
	 * @param borderStrategy   {@link BorderStrategy}
	 */
	public ElapsedCountView(Context c, TicketHeaderStateContent headerContent, int maxMeasurement, long startTimeMillis, BorderStrategy borderStrategy) {
		super(c, headerContent, borderStrategy);
		if (headerContent.isLimited()) {
			// Cast before multiplying so large limits don't overflow int. For example, 3,000,000 s
			// times 1000 exceeds the int range.
			limitMillis = (long) maxMeasurement * 1000L;
			setBlinking(true);
		}

		this.startTimeMillis = startTimeMillis;
	}

}
