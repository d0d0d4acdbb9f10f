/*
 * Asks for a shortcut name for the route in the timetable argument, prefilling a name built from
 * the shortened first and second point names. OK hands the route and the text field to
 * CreateShortcutClickListener.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

public class TimetableShortcutDialog extends AppDialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    EditText v = new EditText(getActivity());
    // The arguments must hold a Route under "timetable"; a missing one fails on the first point
    // access.
    Route timetable = getArguments().getParcelable("timetable");

    builder.setView(v);
    v.setSelectAllOnFocus(true);
    v.setText(getString(R.string.timetable_shortcut_name,
        shortenName(timetable.getPoint(0).getDisplayName()),
        shortenName(timetable.getPoint(1).getDisplayName())));
    builder.setTitle(getString(R.string.timetable_context_title,
        timetable.getPoint(0).getDisplayName(), timetable.getPoint(1).getDisplayName()));
    builder.setMessage(R.string.enter_shortcut_name);
    builder.setNegativeButton(R.string.cancel, null);
    builder.setPositiveButton(R.string.ok, new CreateShortcutClickListener(this, timetable, v));
    return builder.create();
  }

  /**
   * Names longer than 4 characters keep their first 3 characters and gain a dot, so "Bergen"
   * becomes "Ber." while "Berg" stays as it is.
   */
  private static String shortenName(String name) {
    if (name.length() > 4) name = name.substring(0, 3) + ".";
    return name;
  }
}
