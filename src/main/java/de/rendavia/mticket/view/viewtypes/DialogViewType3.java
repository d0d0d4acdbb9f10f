/*
 * Dialog field whose body is a lazily inflated wrapper holding subclass-created edit content plus
 * error and description views. buildDialog installs the wrapper with set and cancel buttons routed
 * to this object. On show, the stored value is copied into the content, the keyboard is opened and
 * the content is started on a later pass of the message loop. Errors are written into the
 * wrapper's error view.
 */
package de.rendavia.mticket.view.viewtypes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.helper.UiHelper;
import de.rendavia.mticket.view.FormField;
import app.galtador.ui.R;

public abstract class DialogViewType3 extends DialogViewType2 {
	public interface EditField {
		public void start();

		public void setMessage(String message);

		public View getView();
	}

	private ViewGroup wrapper;
	/**
	 * Package-private so DelayedStartRunnable can start it; null until getWrapperView() runs.
	 */
	EditField content;
	private TextView errorView;
	private TextView descriptionView;

	public DialogViewType3(FormField container) {
		super(container);
	}

	@Override
	public Dialog getDialog() {
		return (AlertDialog) super.getDialog();
	}

	@Override
	public void showError(String error) {
		// Before the wrapper exists there is no error view, so the error is dropped.
		if (errorView != null) {
			errorView.setText(error);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void clearError() {
		if (errorView != null) {
			errorView.setText(null);
			errorView.setVisibility(View.GONE);
		}
		super.clearError();
	}

	@Override
	public void onShow() {
		super.onShow();

		// The stored value is pushed into the content.
		if (getValue() != null) {
			content.setMessage(getValue());
		}
		UiHelper.showKeyboard(content.getView());

		// start the content on a later pass of the message loop
		new Handler().postDelayed(new DelayedStartRunnable(this), 0);
	}

	public AlertDialog getAlertDialog() {
		return (AlertDialog) super.getDialog();
	}

	public View getWrapperView() {
		if (wrapper == null) {
			// Inflated against the form field for layout parameters but not attached, and built
			// once; content and errorView are set in the same pass.
			wrapper = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog_view_wrapper, getFormField(), false);

			content = createContent();
			wrapper.addView(content.getView());

			errorView = wrapper.findViewById(R.id.dialog_error);

			String description = getProductField().getDescription();
			// A blank or whitespace-only description keeps the description view hidden.
			if (description != null && description.trim().length() > 0) {
				descriptionView = wrapper.findViewById(R.id.dialog_desc);
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			}
		}
		return wrapper;
	}

	@Override
	public AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
		builder.setView(getWrapperView());
		// Both buttons report to this object as its DialogInterface listener.
		builder.setPositiveButton(R.string.dialog_set, this);
		builder.setNegativeButton(R.string.dialog_cancel, this);
		return builder;
	}

	public EditField getContent() {
		if (content == null) {
			// Building the wrapper is what creates the content, so this call forces it.
			getWrapperView();
		}
		return content;
	}

	public abstract EditField createContent();
}
