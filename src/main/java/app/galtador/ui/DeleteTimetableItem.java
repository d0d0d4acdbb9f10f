/*
 * Choice entry that removes a saved timetable header from the favorite timetable store and reports
 * result code 2 to its dialog.
 */
package app.galtador.ui;

import android.content.DialogInterface;

import de.allavan.uptrade.android.galtador.schwabenbund.R;

final class DeleteTimetableItem extends ChoiceDialogs.ChoiceItem {
  private TimetableContextDialog dialog;
  private Timetable              timetableHeader;
  private Route                  timetable;

  DeleteTimetableItem(TimetableContextDialog dialog, CharSequence title,
      Timetable htimetable, Route timetable) {
    super(title);
    this.dialog = dialog;
    this.timetableHeader = htimetable;
    this.timetable = timetable;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    FavoriteTimetableStore.getInstance().remove(timetableHeader);
    dialog.sendResult(2, null);
  }

  @Override
  public CharSequence getMessage() {
    // The confirmation text names the route's first and second points, so the route must hold at
    // least two points.
    return dialog.getString(R.string.delete_question_favorite_personaltimetable,
        timetable.getPoint(0).getDisplayName(), timetable.getPoint(1).getDisplayName());
  }
}
