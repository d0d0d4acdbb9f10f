package app.galtador.ui;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class DepartureRowView
{
	/**
	 * This is a separate instance from TextStyles.smallSpan, so both can cover the same text.
	 * Relative sizes multiply, so a subtitle ends up at 0.9 * 0.9 = 0.81.
	 */
	private static final RelativeSizeSpan smallSpan;

	static {

		smallSpan = new RelativeSizeSpan( 0.9f );
	}

	private View rowView;
	private float fraction = 0;

	private TextView timeView, fromToView, descView;
	private View extraView;

	public DepartureRowView(View rowView) {
		this(rowView, (byte)0);
	}
	
	private DepartureRowView( View rowView, byte notUsed ) {

		this.rowView = rowView;

		timeView = rowView.findViewById( R.id.tv_time );
		fromToView = rowView.findViewById( R.id.tv_fromto );
		descView = rowView.findViewById( R.id.tv_desc );
		extraView = null;
	}

	/**
	 * mode -1 labels the row "to" and 0 labels it "from". Any other value hides the label and
	 * shrinks all text. Click, tag, background and drawables from an earlier bind are cleared
	 * first.
	 */
	public final void bind( Departure departure, int mode, SpannableStringBuilder builder ) {

		View rowView = this.rowView;
		TextView timeView = this.timeView, fromToView = this.fromToView, descView = this.descView;
		
		rowView.setOnClickListener( null );
		rowView.setClickable( false );
		rowView.setTag( null );

		// default bg color
		rowView.setBackgroundColor( rowView.getResources().getColor( R.color.filter_base ) );

		descView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );

		boolean smallText = false;
		fromToView.setVisibility( View.VISIBLE );

		switch ( mode ) {

			case -1: {
				// TO
				fromToView.setText( R.string.PersonalTimetable_detail_label_to );
			}
			break;

			case 0: {
				// FROM
				fromToView.setText( R.string.PersonalTimetable_detail_label_from );
			}
			break;

			default: {
				smallText = true;

				fromToView.setVisibility( View.GONE );
			}
			break;
		}

		// take the provided builder, clear it first (otherwise all the spans stack :-DDD)
		final SpannableStringBuilder build = TextStyles.clearBuilder( builder );

		// append the title
		build.append( departure.getDetails().getTitle() );

		// append the subtitle
		String subtitle = departure.getDetails().getSubtitle();
		// subStart points at the newline, so the +1 below starts the grey range after it. This
		// holds even when only the line name follows.
		final int subStart = build.length();
		if ( TextHelper.isNotEmpty( ( CharSequence ) subtitle ) ) {
			
			build.append( "\n" );
			build.append( subtitle );
		}
		
		// append the full line name in a new line
		String fullLine = departure.getLine().getName();
		if ( TextHelper.isNotEmpty( ( CharSequence ) fullLine ) ) {
			
			build.append( "\n" );
			build.append( fullLine );
		}
		
		// grey out the extended title parts (subtitle + fullline)
		final int subEnd = build.length();
		if ( subEnd > subStart ) {
			// Shared span instances: they must be set only on this builder, or they move away from
			// any other text using them.
			build.setSpan( TextStyles.greyColorSpan, subStart + 1, subEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			build.setSpan( TextStyles.smallSpan, subStart + 1, subEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		
		// for modes other than TO/FROM, set the small text span on the entire text
		if ( smallText ) {
			
			build.setSpan( smallSpan, 0, build.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
		
		descView.setText( build );

		// check, whenever we can provide specialized details
		if ( departure.getStop().hasCoordinates() ) {

			// provide a detailed description
			TextStyles.clearBuilder( builder );
			DepartureText.appendDetail( rowView.getContext(), builder, departure );
			
			if ( smallText ) {
				builder.setSpan( smallSpan, 0, builder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			}
			
			timeView.setText( builder );
			timeView.setVisibility( View.VISIBLE );
		}
		else {

			timeView.setVisibility( View.INVISIBLE );
			timeView.setText( "" );
		}
	}
}
