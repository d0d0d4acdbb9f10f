/*
 * Builds error dialogs from an HttpResponseStatus. getErrorMessage maps the status code to a title
 * and message resource, sets the title on the builder, and for no-network cases adds a Wi-Fi
 * settings button. It returns the text, preferring a non-empty server message. buildErrorDialog
 * starts from createBaseBuilder and takes that message, then lets server-supplied ErrorDetails
 * override the message and assign up to three action buttons via BUTTON_ORDER. Callers receive a
 * configured Builder, not a shown dialog.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.dialog.DialogAction;
import de.rendavia.mticket.helper.StringHelper;
import de.rendavia.mticket.model.error.ErrorAction;
import de.rendavia.mticket.model.error.ErrorDetails;
import de.rendavia.mticket.request.HttpResponseStatus;

import app.galtador.ui.R;

import java.util.List;

public abstract class ErrorDialogs extends BaseAlertDialog {
	// Each row defines via the negative values where to map the error actions
	// -3 = neutral
	// -1 = positive
	// -2 = negative
	// The position in the array defines the place in the actions array
	// So for example [-3, -1] means, the first action is first mapped to the
	// neutral button, then second action is mapped to the positive button
	private static final int[][] BUTTON_ORDER = { {},
		{ BUTTON_NEUTRAL },
		{ BUTTON_NEUTRAL, BUTTON_POSITIVE },
		{ BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE } };

	protected ErrorDialogs(final Context context) {
		super(context);
	}

	/**
	 * Default is a neutral dialog_set button with a null listener, which just dismisses, under the
	 * generic error title; getErrorMessage later replaces the title.
	 */
	public static Builder createBaseBuilder(final Context context) {
		return new Builder(context)
				.setNeutralButton(
						R.string.dialog_set,
						null).setTitle(R.string.error);
	}

	/**
	 * getErrorMessage runs before the server actions are applied, so an action mapped to the
	 * positive slot replaces a Wi-Fi settings button set there.
	 */
	public static Builder buildErrorDialog(final Context ctx,
			final HttpResponseStatus status) {
		final Builder b = ErrorDialogs.createBaseBuilder(ctx);

		CharSequence message = ErrorDialogs.getErrorMessage(ctx, status, b);

		// check if we have overwriting stuff from the server
		if (status.getErrorDialog() != null) {
		    final ErrorDetails dialogContent = status.getErrorDialog();

		    if ( dialogContent.getMessage() != null ) {
                message = dialogContent.getMessage();
            }

			final List<ErrorAction> actions = dialogContent.getActions();
			// The row index is the action count capped at 3, so actions beyond the third are
			// dropped; a single action becomes the neutral button, replacing the default one.
			final int index = Math.min(actions.size(), ErrorDialogs.BUTTON_ORDER.length - 1);
			final int[] buttonPositionsInOrder = ErrorDialogs.BUTTON_ORDER[index];
			for (int i = 0; i < buttonPositionsInOrder.length; i++) {
				final ErrorAction action = actions.get(i);

				final String buttonLabel = action.getLabel();
				DialogInterface.OnClickListener listener = null;

				// parse action
				if ("action".equals(action.getType())) { //$NON-NLS-1$
					final DialogAction dialogAction = DialogAction.create(
							ctx, (String) action.getContent().get("identifier")); //$NON-NLS-1$
					listener = dialogAction;
				} else if ("cancel".equals(action.getType())) { //$NON-NLS-1$
					listener = null; // Just close the dialog
				}

				switch (buttonPositionsInOrder[i]) {

				case BUTTON_POSITIVE: {
					b.setPositiveButton(buttonLabel, listener);
					break;
				}
				case BUTTON_NEGATIVE: {
					b.setNegativeButton(buttonLabel, listener);
					break;
				}
				case BUTTON_NEUTRAL: {
					b.setNeutralButton(buttonLabel, listener);
					break;
				}
				}

			}

		}

		// Set after the overrides, so a message from ErrorDetails wins over the one from
		// getErrorMessage.
		b.setMessage(message);

		return b;
	}

	/**
	 * HTTP statuses such as 400, 401, 404, 409, 410, 500 and 503 get their own string pairs, and
	 * codes 0 to 5 pick messages under the network-unreachable title. Every other code gets the
	 * unknown-error pair. builder may be null, in which case only the message is computed.
	 */
	public static CharSequence getErrorMessage(final Context ctx,
			final HttpResponseStatus status, final Builder builder) {
		int errorMsg;
		int errorTitle;
		boolean wifiSettings = false;
		switch (status.getStatusCode()) {
		case 401:
			errorMsg = R.string.error_wrong_auth;
			errorTitle = R.string.error_wrong_auth_title;
			break;
		case 404:
			errorTitle = R.string.error_network_unreachable_title;
			errorMsg = R.string.error_not_found;
			break;
		case 500:
			errorMsg = R.string.error_internal_server_error;
			errorTitle = R.string.error_internal_server_error_title;
			break;
		case 410:
			errorTitle = R.string.error_app_version_outdated_title;
			errorMsg = R.string.error_os_version_outdated;
			break;
		case 503:
			errorMsg = R.string.error_system_maintenance;
			errorTitle = R.string.error_system_maintenance_title;
			break;
		case 400:
			errorTitle = R.string.error_unknown_error_occured_title;
			errorMsg = R.string.error_request_structure_wrong;
			break;
		case 409:
			errorTitle = R.string.error_app_version_outdated_title;
			errorMsg = R.string.error_app_version_outdated;
			break;

		// Special error codes
		case 1:
			errorTitle = R.string.error_network_unreachable_title;
			errorMsg = R.string.error_network_no_http_response;
			break;
        default:
            switch (status.getStatusCode()) {
                case 0:
                    // Status 0 checks connectivity: with no network it shows the no-internet text
                    // and offers Wi-Fi settings, otherwise it shows the generic unreachable text.
                    if (!DeviceUtils.isNetworkAvailable(ctx)) {
                        errorMsg = R.string.error_network_no_internet;
                        errorTitle = R.string.error_network_unreachable_title;
                        wifiSettings = true;
                    } else {
                        errorTitle = R.string.error_network_unreachable_title;
                        errorMsg = R.string.error_network_unreachable;
                    }
                    break;
                case 2:
                    errorTitle = R.string.error_network_unreachable_title;
                    errorMsg = R.string.error_network_connection_timeout;
                    break;
                case 3:
                    errorTitle = R.string.error_network_unreachable_title;
                    errorMsg = R.string.error_network_socket_timeout;
                    break;
                case 4:
                    errorMsg = R.string.error_network_no_internet;
                    errorTitle = R.string.error_network_unreachable_title;
                    wifiSettings = true;
                    break;
                case 5:
                    errorTitle = R.string.error_network_unreachable_title;
                    errorMsg = R.string.error_invalid_signature;
                    break;
                default:
                    errorMsg = R.string.error_unknown_error_occured;
                    errorTitle = R.string.error_unknown_error_occured_title;
                    break;
            }
            break;

		}

		if (builder != null) {
			builder.setTitle(errorTitle);

			// The positive button opens the device Wi-Fi settings through WifiSettingsListener.
			if (wifiSettings) {
				builder.setPositiveButton(R.string.dialog_settings,
						new WifiSettingsListener(ctx));
			}
		}

		final CharSequence message = ctx.getText(errorMsg);

		// A non-empty server message replaces the resource text, while the title chosen above
		// still applies.
		if (!StringHelper.isEmpty(status.getServerMessage())) {
			return status.getServerMessage();
		}
		return message;
	}
}
