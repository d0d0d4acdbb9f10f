/*
 * Autocomplete text field that takes word-capitalised plain text, with the visible-password
 * variation added. Choosing a suggestion only logs the chosen text. replaceText is not called
 * through to the superclass, so the field's content stays unchanged.
 */
package de.rendavia.mticket.view.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import de.rendavia.mticket.common.LogCat;

public class EosAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	private final static String TAG = "EosAutoCompleteTextView";

	public EosAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure();
	}

	public EosAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	public EosAutoCompleteTextView(Context context) {
		super(context);
		configure();
	}

	private void configure() {
		// setRawInputType changes only the input type flags and leaves the text transformation
		// alone.
		setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

	}

	@Override
	protected void replaceText(final CharSequence text) {
		// Fails with a NullPointerException if text is null.
		LogCat.v(TAG, "replaceText: " + text.toString());
	}
}
