/*
 * Static helpers for the soft keyboard, for error dialogs after a failed route request, and for
 * opening the Wi-Fi picker from the not-online dialog.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.allavan.uptrade.android.core.ConnectivityChecker;
import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class UiUtils {

  private static final String TAG = UiUtils.class.getSimpleName();

  public static void hideKeyboard(Context context, IBinder windowToken) {
    // Both keyboard helpers do nothing when the input method service is unavailable.
    InputMethodManager imManager = (InputMethodManager) context.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    if (imManager != null) imManager.hideSoftInputFromWindow(windowToken, 0);
  }

  public static void showKeyboard(Context context, View viewToShow) {
    InputMethodManager imManager = (InputMethodManager) context.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    if (imManager != null) {
      // SHOW_FORCED shows the keyboard even when the user has not explicitly asked for it.
      imManager.showSoftInput(viewToShow, InputMethodManager.SHOW_FORCED);
    }
  }

  /**
   * Zeigt einen Dialog mit der Fehlernachricht aus {@link RouteResult} wenn diese gesetzt ist sonst
   * werden allgemeine Nachrichten ueber das Verbindungs- oder Fehlerproblem angezeigt
   */
  public static void showErrorDialog(Context context, RouteResult result) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context).setNeutralButton(R.string.ok,
        new DismissClickListener());
    Dialog dialog;
    // A result's own error message takes priority. Otherwise, being offline picks a not-online
    // dialog with a settings button, and being online falls back to a generic request error. Every
    // variant has an OK button that cancels the dialog.
    if (result != null && result.getErrorMessage() != null) {
      dialog = builder.setTitle(R.string.dialog_error_title).setMessage(result.getErrorMessage())
          .create();
    } else {
      if (!ConnectivityChecker.isOnline(context)) {
        dialog = builder.setTitle(R.string.dialog_notonline_title).setMessage(
            R.string.dialog_notonline_msg).setPositiveButton(R.string.settings,
            new OpenSettingsClickListener(context)).create();
      } else {
        dialog = builder.setTitle(R.string.dialog_error_title).setMessage(
            R.string.dialog_requesterror_msg).create();
      }
    }
    dialog.show();
  }

  static void openWifiSettings(Context context) {
    // Uses the Wi-Fi picker action. When no activity handles it, the failure is logged and nothing
    // is shown.
    Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
    try {
      context.startActivity(intent);
    }
    catch (ActivityNotFoundException e) {
      AppLogger.logException(TAG, e);
    }
  }
}
