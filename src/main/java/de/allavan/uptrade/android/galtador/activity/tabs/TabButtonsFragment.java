/*
 * Inflates a layout and fills its button group with one Button per ButtonItem in the buttons list,
 * in list order, each item acting as its own click listener; the list is emptied when the fragment
 * is destroyed.
 */
package de.allavan.uptrade.android.galtador.activity.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import app.galtador.ui.AppFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab fragment that shows several buttons.
 */
public class TabButtonsFragment extends AppFragment {
	private final List<ButtonItem> buttons = new ArrayList<ButtonItem>();

	public TabButtonsFragment() {
		super();
	}

	/**
	 * A button definition.
	 */
	public abstract static class ButtonItem implements View.OnClickListener {
		private Context context;

		private Button button;

		/**
		 * Retrieves the button's label.
		 * 
		 * @return The label.
		 */
		protected abstract CharSequence getLabel();

		/**
		 * Creates a new button.
		 * 
		 * @return An initialized button.
		 */
		public final View createButton() {
			Button button = new Button(this.context);
			button.setText(getLabel());
			button.setOnClickListener(this);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			float density = this.context.getResources().getDisplayMetrics().density;
			// The margin is 10 density-independent pixels converted to pixels and truncated:
			// density 1.5 gives 15 px, density 2.625 gives 26 px.
			int padding10 = (int) (10 * density);
			lp.setMargins(padding10, padding10, padding10, padding10);

			button.setLayoutParams(lp);
			// Only the most recently created button is kept, so building the view again replaces
			// this reference.
			this.button = button;
			return button;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		this.buttons.clear();
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_test, container, false);
		ViewGroup buttonGroup = root.findViewById(R.id.group_buttons);

		// Each view creation builds fresh Button instances into a newly inflated group, so buttons
		// from an earlier view are never reused.
		for (ButtonItem item : this.buttons) {
			buttonGroup.addView(item.createButton());
		}

		return root;
	}
}
