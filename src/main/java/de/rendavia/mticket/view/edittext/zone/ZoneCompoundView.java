/*
 * Builds a row or grid of zone fields from a count and length limits, then keeps the host dialog's
 * OK button in step with what the user types. Each field reports its text changes back here; every
 * report may move focus and always re-runs refreshState. Values come in as a comma-separated
 * string through setMessage, and come out again through getValue. Both directions pass through
 * normalize, which removes duplicates and sorts according to the active backend. The host must
 * also be a ZoneViewType, since refreshState and onEditorAction cast it to one.
 */
package de.rendavia.mticket.view.edittext.zone;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.galtador.ui.R;

import de.rendavia.mticket.backend.BackendRegistry;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.edittext.LimitedEntryEditText;
import de.rendavia.mticket.view.viewtypes.DialogViewType3;
import de.rendavia.mticket.view.viewtypes.ZoneViewType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Compound view of various ZoneEditText
 */
public class ZoneCompoundView extends LinearLayout
		implements LimitedEntryEditText.EntryCallback, DialogViewType3.EditField,
		TextView.OnEditorActionListener {

	/**
	 * Any host set through setHost must also implement ZoneViewType, or the casts in refreshState
	 * and onEditorAction fail.
	 */
	public interface ZoneHost {
	}

	private ZoneHost host;
	/**
	 * A maxLength of 0 turns off length checks in refreshState and getValidValues.
	 */
	private int fieldCount = 0;
	private int requiredCount = 0;
	private int minLength = 0;
	private int maxLength = 0;
	private int rowCount = 0;

	/**
	 * Fields are kept in index order; rows, value placement and output order all follow it.
	 */
	private final List<ZoneEditText> zoneViews = new ArrayList<ZoneEditText>();

	public ZoneCompoundView(Context context) {
		super(context);
		init();
	}

	protected void init() {
		setWillNotDraw(false);
		setLayoutParams(createParams());
		setOrientation(ZoneCompoundView.HORIZONTAL);
	}

	/**
	 * Acts only once the edited text reaches maxLength. It then focuses the first empty field in
	 * the list, which need not be the one after the edited field. For example, with max 3, typing
	 * "123" into field 2 while field 0 is still empty moves focus back to field 0.
	 */
	protected void focusNextEmpty(final String msg) {
		if (msg.length() != maxLength) {
			return;
		}

		for (int i = 0; i < zoneViews.size(); i++) {
			if (zoneViews.get(i).getText().length() == 0) {
				zoneViews.get(i).requestFocus();
				return;
			}
		}
	}

	public void onValidText(String msg) {
		focusNextEmpty(msg);
		refreshState();
	}

	public void onInvalidText(String msg) {
		focusNextEmpty(msg);
		refreshState();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Done, Next and a plain Enter key (IME_NULL) all press the dialog's positive button. This
		// requires the host's dialog to exist.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
				|| actionId == EditorInfo.IME_ACTION_NEXT) {
			LogCat.v(ZoneCompoundView.class.getSimpleName(), "onEditorAction actionId " + actionId);

			((ZoneViewType) host).getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			return true;
		}

		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Gives the last row's fields the width of field 0, so a short last row does not stretch
		// wider. For example, with 6 fields and rowCount 2, fields 4 and 5 get field 0's width.
		// That width comes from the previous layout pass and is 0 before the first one.
		if (zoneViews.size() > 0 && rowCount > 0) {
			final int val = zoneViews.get(0).getWidth();

			for (int i = (rowCount - 1) * 4; i < rowCount * 4 && i < fieldCount; i++) {
				if (i >= 0 && i < zoneViews.size()) {
					final LinearLayout.LayoutParams lp = createParams();
					lp.width = val;
					zoneViews.get(i).setLayoutParams(lp);
				}
			}
		}
	}

	public void setHost(ZoneHost host) {
		this.host = host;
	}

	/**
	 * Counts are stored before refreshState runs, so the OK button reflects the new limits.
	 */
	public void setup(final Window window, final int reqCount, final int count,
			final int min, final int max, final String mode) {
		requiredCount = reqCount;
		fieldCount = count;
		maxLength = max;
		minLength = min;

		refreshState();

		zoneViews.clear();

		// Up to four fields sit in one horizontal row added directly to this view.
		if (fieldCount <= 4) {
			setOrientation(ZoneCompoundView.HORIZONTAL);

			for (int i = 0; i < fieldCount; i++) {
				final ZoneEditText view = new ZoneEditText(getContext());
				view.setInputWindow(window);
				view.setLayoutParams(createParams());
				view.setCallback(this);
				view.getAutoCompleteView().setOnEditorActionListener(this);
				view.setup(min, max, mode);
				// Fields from index reqCount onward are hinted as optional; earlier ones are
				// required.
				if (i >= reqCount) {
					view.setHint(view.getContext().getString(R.string.optional_value));
				}
				zoneViews.add(i, view);
				addView(view, i);
			}
		} else {
			setOrientation(ZoneCompoundView.VERTICAL);
			// For example, 6 fields give 2 rows and 9 fields give 3.
			rowCount = (int) Math.ceil(fieldCount / 4.0);

			for (int i = 0; i < fieldCount; i++) {
				final ZoneEditText view = new ZoneEditText(getContext());
				view.setInputWindow(window);
				view.setLayoutParams(createParams());
				view.setCallback(this);
				view.getAutoCompleteView().setOnEditorActionListener(this);
				view.setup(min, max, mode);
				view.setGravity(Gravity.CENTER);
				if (i >= reqCount) {
					view.setHint(view.getContext().getString(R.string.optional_value));
				}
				zoneViews.add(i, view);
			}

			for (int i = 0; i < rowCount; i++) {
				final LinearLayout row = new LinearLayout(getContext());
				final LinearLayout.LayoutParams rowparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowparams.gravity = Gravity.CENTER_HORIZONTAL;
				row.setLayoutParams(rowparams);

				// Row i holds fields 4i up to min(4i+4, count). With 6 fields, row 0 holds 0 to 3
				// and row 1 holds 4 and 5.
				for (int j = i * 4; j < Math.min((i + 1) * 4, fieldCount); j++) {
					if (j >= 0 && j < zoneViews.size()) {
						row.addView(zoneViews.get(j));
					}
				}
				addView(row);
			}
		}
	}

	/**
	 * With no host this does nothing. A non-empty value counts as OK when its length is within
	 * [minLength, maxLength], and as malformed otherwise. For example, with min 2, max 3 and 1
	 * required, values "12" and "1234" give 1 OK and 1 malformed, so the button is disabled.
	 */
	public void refreshState() {
		if (host != null) {
			if (fieldCount <= 0) {
				((ZoneViewType) host).getContentLayout().setVisibility(View.GONE);
				((ZoneViewType) host).disableOkButton();
				return;
			}

			((ZoneViewType) host).getContentLayout().setVisibility(View.VISIBLE);
			final List<String> nonEmptyValues = getNonEmptyValues();
			int okValuesCount = 0;
			int malformedCount = 0;
			for (int i = 0; i < nonEmptyValues.size(); i++) {
				final String s = nonEmptyValues.get(i);
				if (s.length() <= maxLength && s.length() >= minLength) {
					okValuesCount++;
				} else if (s.length() > 0) {
					malformedCount++;
				}
			}

			// Without a maximum length, the button is enabled even when every field is empty.
			if (maxLength == 0) {
				((ZoneViewType) host).enableOkButton();
			} else if (okValuesCount >= requiredCount && malformedCount == 0) {
				((ZoneViewType) host).enableOkButton();
			} else {
				((ZoneViewType) host).disableOkButton();
			}
		}
	}

	/**
	 * Returns texts in field order with empty fields left out.
	 */
	protected List<String> getNonEmptyValues() {
		final List<String> res = new ArrayList<String>();
		if (zoneViews.size() > 0) {
			for (final ZoneEditText view : zoneViews) {
				if (view.getText().length() > 0) {
					res.add(view.getText().toString());
				}
			}
		}
		return res;
	}

	/**
	 * The callback is detached while the text is set, so filling a field in code does not trigger
	 * focus moves or refreshState. An index past the last field is ignored.
	 */
	protected void setValueAt(final int i, final String msg) {
		if (zoneViews.size() > i) {
			zoneViews.get(i).setCallback(null);
			zoneViews.get(i).setMessage(msg);
			zoneViews.get(i).setCallback(this);
		}
	}

	/**
	 * If there are more values than fields, the first values fill the fields in order. With
	 * exactly 2 fields, the second shows the last value: [A, B, C] becomes A and C. Otherwise,
	 * empty strings leave their field blank.
	 */
	public void setValues(List<String> values, final boolean normalized) {
		for (int i = 0; i < zoneViews.size(); i++) {
			setValueAt(i, null);
		}

		if (!normalized) {
			values = normalize(values);
		}

		if (zoneViews.size() < values.size()) {
			for (int i = 0; i < zoneViews.size(); i++) {
				setValueAt(i, values.get(i));
			}

			if (zoneViews.size() == 2) { // special case - show first and last
				setValueAt(1, values.get(values.size() - 1));
			}
		} else {
			for (int i = 0; i < zoneViews.size(); i++) {
				setValueAt(i, null);
			}

			for (int i = 0; i < zoneViews.size(); i++) {
				if (values.size() > i && values.get(i).length() > 0) {
					setValueAt(i, values.get(i));
				}
			}
		}
	}

	/**
	 * Duplicates are removed keeping first occurrences in order, then values are sorted in natural
	 * String order if the backend enables sorting. When neither applies, the same list object is
	 * returned.
	 */
	public static List<String> normalize(List<String> values) {
		if (values == null) {
			return new ArrayList<String>();
		}

		if (!BackendRegistry.getActiveBackend().allowsDuplicates()) {
			final Set<String> lhs = new LinkedHashSet<String>(values);
			values = new ArrayList<String>(lhs);
		}

		if (BackendRegistry.getActiveBackend().isSortingEnabled()) {
			Collections.sort(values);
		}

		return values;
	}

	@Override
	public void setMessage(String mMessageText) {
		// Null clears every field.
		if (mMessageText == null) {
			setValues(new ArrayList<String>(), true);
			return;
		}

		// For example, "3, 1,2" splits and trims to [3, 1, 2] before normalize runs.
		final String[] splits = mMessageText.split(",");
		for (int i = 0; i < splits.length; i++) {
			splits[i] = splits[i].trim();
		}
		final List<String> values = Arrays.asList(splits);
		setValues(values, false);
	}

	/**
	 * The normalized values are also written back into the fields. The result is List.toString
	 * with its brackets removed: fields "3" and "1" with sorting on give "1, 3", and no values
	 * give "".
	 */
	public String getValue() {
		final List<String> values = normalize(getNonEmptyValues());
		setValues(values, true);
		final String res = values.toString();
		return res.substring(1, res.length() - 1);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void start() {
		// Only the first field gets its cursor placed at the end.
		if (zoneViews != null && zoneViews.size() > 0) {
			zoneViews.get(0).start();
		}
	}

	public ArrayList<String> getValidValues() {
		final ArrayList<String> validValues = new ArrayList<String>();

		if ((zoneViews == null) || (zoneViews.size() <= 0)) {
			return validValues;
		}

		for (final ZoneEditText view : zoneViews) {
			final String value = view.getText().toString();
			// Unlike refreshState, empty fields count as valid when minLength is 0. With a
			// maxLength of 0, every field is included.
			if ((value.length() <= maxLength && value.length() >= minLength) || maxLength == 0) {
				validValues.add(view.getText().toString());
			}
		}

		return validValues;
	}

	/**
	 * Each field gets weight 1, so fields in the same row share its width equally.
	 */
	private static LinearLayout.LayoutParams createParams() {
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.weight = 1;
		return lp;
	}
}
