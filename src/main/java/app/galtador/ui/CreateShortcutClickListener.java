/*
 * Handles the confirm button of the shortcut naming dialog. It turns the route into a search
 * intent, wraps that in a launcher shortcut intent named from the text field, and broadcasts it.
 * It then tells the user whether any receiver exists for that broadcast. The owning dialog
 * supplies the activity used at every step.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.Toast;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.List;

final class CreateShortcutClickListener implements DialogInterface.OnClickListener {

  private TimetableShortcutDialog dialog;
  private Route timetable;
  private EditText v;

  CreateShortcutClickListener(TimetableShortcutDialog dialog, Route timetable, EditText v) {
    this.dialog = dialog;
    this.timetable = timetable;
    this.v = v;
  }

  @Override
  public void onClick(DialogInterface di, int which) {
    Route timetable = this.timetable;
    // The entered text becomes the shortcut name, and a null text gives an empty name rather than
    // failing.
    CharSequence shortcutName = v.getText();

    Intent searchIntent = ShortcutIntents.buildSearchIntent(timetable);
    Intent intent = ShortcutIntents.createShortcutIntent(dialog.getActivity(), searchIntent);
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
        (null != shortcutName) ? shortcutName.toString() : "");

    dialog.getActivity().sendBroadcast(intent);

    PackageManager packageManager = dialog.getActivity().getPackageManager();
    // The broadcast has already been sent here, so this receiver query only decides the feedback:
    // no matching receiver shows an error dialog, otherwise a short toast appears.
    List<ResolveInfo> resultList = packageManager.queryBroadcastReceivers(intent, 0);
    if (resultList == null || resultList.size() == 0) {
      new AlertDialog.Builder(dialog.getActivity()).setTitle(R.string.error)
          .setMessage(R.string.shortcut_create_failed_msg).setNeutralButton(R.string.ok, null)
          .show();
    } else {
      Toast.makeText(dialog.getActivity(), R.string.toast_shortcut_created, Toast.LENGTH_SHORT)
          .show();
    }

    di.dismiss();
  }

}
