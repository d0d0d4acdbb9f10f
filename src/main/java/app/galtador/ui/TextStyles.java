/*
 * Shared span instances and helpers for SpannableStringBuilders that are reused across bindings.
 * The spans are static singletons, so the color spans read their colors from the application's
 * resources once, when the class loads. A span object is attached to a given spannable only once,
 * so setting it again moves it rather than adding a copy.
 */
package app.galtador.ui;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class TextStyles {
	
	public static final RelativeSizeSpan largeSpan = new RelativeSizeSpan( 1.2f );
	public static final RelativeSizeSpan smallSpan = new RelativeSizeSpan( 0.9f );
	public static final RelativeSizeSpan tinySpan = new RelativeSizeSpan( 0.72f );
	public static final ForegroundColorSpan blackColorSpan =
			new ForegroundColorSpan( EosApplication.getInstance().getResources().getColor( R.color.text_black ) );
	public static final ForegroundColorSpan greyColorSpan =
			new ForegroundColorSpan( EosApplication.getInstance().getResources().getColor( R.color.text_grey ) );
	
	private TextStyles() {};
	
	public static SpannableStringBuilder asBuilder( CharSequence seq ) {
		
		SpannableStringBuilder result;
		
		// A SpannableStringBuilder that is passed in is emptied and reused. Any other sequence is
		// ignored and a fresh builder is returned.
		if ( seq instanceof SpannableStringBuilder )
			
			result = clearBuilder( ( SpannableStringBuilder ) seq );
		
		else
			
			result = new SpannableStringBuilder();
		
		return result;
	}
	
	public static SpannableStringBuilder applyGreySpans( SpannableStringBuilder builder, int start, int end ) {
		
		builder.setSpan( greyColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		builder.setSpan( smallSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		return builder;
	}
	
	public static SpannableStringBuilder clearBuilder( SpannableStringBuilder builder ) {
		
		// Both spans and text are dropped, so a reused builder carries no earlier styling.
		builder.clearSpans();
		builder.clear();
		return builder;
	}
}
