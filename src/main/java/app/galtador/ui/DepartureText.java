/*
 * Appends departure text to a caller's SpannableStringBuilder in the style chosen in AppSettings.
 * Style 0 gives a relative "now" or "in N" text for realtime departures within the next hour, and
 * an "at stop" text otherwise. Style 1 gives the detail form: the stop name plus a coloured,
 * shrunk delay for realtime departures. The methods only append, so callers clear the builder
 * first. The class also holds a helper that detaches a view from its parent.
 */
package app.galtador.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

/**
 * 
 * Generates Text for a Departure.
 * 
 *
 */
public class DepartureText {

	private DepartureText() {}

	public static void appendDeparture(Context context, SpannableStringBuilder builder, Departure departure) {
		
		final AppSettings appSettings = AppSettings.getInstance();
		
		switch(appSettings.getDepartureTimeStyle()) {
		
			case 1:
				
				appendDetail(context, builder, departure);
				
				break;
				
			case 0:
				
				// Minutes until departure, truncated toward zero by integer division. For example,
				// 150 000 ms ahead gives 2, and anything from -59 999 to 59 999 ms gives 0 and
				// shows as now. Earlier departures give a negative value and fall to the at-text.
				long diff = (departure.getTime().getMillis() - TimeProvider.getInstance().currentTimeMillis()) / 1000 / 60;
				
				CharSequence text;
				
				if( departure.isRealtime() && diff >= 0 && diff <= 60 )
				{
					
					if(diff == 0)
					{
						text = context.getText( R.string.StationMonitor_departures_label_now );
					}
					else
					{
						text = context.getString(R.string.StationMonitor_departures_label_in, Long.toString(diff));
					}
				}
				else
				{
					text = getAtText(context, departure);
				}
				
				builder.append(text);
				
				break;
				
			// Any other style appends nothing.
			default:
				
				break;
		}
	}

	public static void appendDetail(Context context, SpannableStringBuilder builder, Departure departure)
	{
		// Non-realtime departures get only the at-text; realtime ones get the stop name, a line
		// break and the delay.
		if( !departure.isRealtime() )
		{
			builder.append( getAtText( context, departure ) );
		}
		else
		{
			builder.append( departure.getStop().getName() );
			builder.append( "\n" );
			appendDelay( context, builder, departure.getDelay() );
		}
	}

	private static void appendDelay(Context context, SpannableStringBuilder builder, long delay) {
		
		// The start is recorded before appending so both spans cover only the delay text.
		final int spanStart = builder.length();
		
		appendDelayText( context, builder, delay);
		
		// A zero or negative delay uses the no-delay color, a positive one the delay color.
		final int color = context.getResources().getColor(
				delay <= 0 ? R.color.personaltimetable_detail_nodelay : R.color.personaltimetable_detail_delay);
		
		final int totalLength = builder.length();
		builder.setSpan(new ForegroundColorSpan(color), spanStart, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		builder.setSpan( TextStyles.smallSpan, spanStart, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
	}

	private static void appendDelayText(Context context, SpannableStringBuilder builder, long delay) {
		
		// The sign is written separately and the magnitude after it. For example, -3 gives "- 3 "
		// followed by the minutes label, and 0 gives "+ 0 ".
		if(delay >= 0)
		{
			builder.append("+ ");
		}
		else
		{
			builder.append("- ");
			delay = -delay;
		}
		
		builder.append(Long.toString(delay));
		
		builder.append(" ");
		
		builder.append(context.getResources().getString(R.string.PersonalTimetable_detail_label_minutes));
	}

	public static String getAtText(Context context, Departure departure)
	{
		return context.getString(R.string.StationMonitor_departures_label_at, departure.getStop().getName());
	}
	
	public static boolean removeFromParent( View... views ) {
		
		boolean allWasFine = true;
		
		for ( int i = 0; i <= 0; ++i ) {
			
			View view = views[0];
			
			ViewParent parent = view.getParent();
			// The result is false only when the view has a parent that is not a ViewManager; a
			// view without a parent counts as fine.
			if ( parent instanceof ViewManager ) {
				
				( ( ViewManager ) parent ).removeView( view );
			}
			else if ( parent != null ) {

				allWasFine = false;
			}
		}
		
		return allWasFine;
	}
}
