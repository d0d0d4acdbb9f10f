/*
 * Dialog button listener that cancels the dialog, so cancel listeners also run.
 */
package app.galtador.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
