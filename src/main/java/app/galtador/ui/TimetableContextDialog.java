/*
 * Builds a context menu for a saved timetable. The route comes from the timetable argument or, if
 * that is absent, from the header's route, and the title names the route's first and second
 * points. A delete entry is added only for a header whose route's first point type is not 3. The
 * dialog also acts as a click handler that forwards to an entry list when one is set.
 */
package app.galtador.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

import java.util.ArrayList;

public class TimetableContextDialog extends AppDialogFragment
    implements DialogInterface.OnClickListener {

  private static final String ARG_KEY_HTIMETABLE = "htimetable";
  private static final String ARG_KEY_TIMETABLE = "timetable";
  private ArrayList<DialogInterface.OnClickListener> items = null;

  public TimetableContextDialog() {}

  public TimetableContextDialog(Timetable htimetable) {
    Bundle args = new Bundle();
    args.putParcelable(ARG_KEY_HTIMETABLE, htimetable);
    setArguments(args);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Timetable htimetable = getArguments().getParcelable(ARG_KEY_HTIMETABLE);
    Route timetable = getArguments().getParcelable(ARG_KEY_TIMETABLE);
    // Without either a route or a header the dialog cannot be built, so this fails at once with an
    // IllegalArgumentException.
    if (timetable == null) {
      if (htimetable == null) throw new IllegalArgumentException("no timetable is set");
      timetable = htimetable.getRoute();
    }


    ArrayList<ChoiceDialogs.ChoiceItem> items = new ArrayList<ChoiceDialogs.ChoiceItem>();

    if (htimetable != null && htimetable.getRoute().getPoint(0).getType() != 3) {
      items.add(new DeleteTimetableItem(this, this.getText(R.string.delete), htimetable, timetable));
    }

    AlertDialog.Builder builder = ChoiceDialogs.createChoiceDialog(getActivity(), items);

    builder.setTitle(getString(R.string.timetable_context_title,
        timetable.getPoint(0).getDisplayName(), timetable.getPoint(1).getDisplayName()));

    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Out-of-range indexes, including negative button codes, skip forwarding, but the dialog is
    // dismissed in every case.
    if (items != null && which >= 0 && which < items.size()) {
      items.get(which).onClick(dialog, which);
    }
    dialog.dismiss();
  }

  public static boolean isTimetableSet(Timetable htimetable) {
    return htimetable != null;
  }
}
