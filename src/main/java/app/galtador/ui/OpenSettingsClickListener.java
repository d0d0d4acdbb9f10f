/*
 * Dialog button that opens the Wi-Fi network picker through UiUtils and then dismisses the dialog.
 * If no settings screen exists, the failure is only logged.
 */
package app.galtador.ui;

import android.content.Context;
import android.content.DialogInterface;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
  private Context context;

  OpenSettingsClickListener(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    UiUtils.openWifiSettings(context);
    dialog.dismiss();
  }
}
